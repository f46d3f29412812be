// Stand-in for the support library's FragmentTransaction (shrunk names): a(int, Fragment) adds, b() commits.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
