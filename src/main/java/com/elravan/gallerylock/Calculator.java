/*
 * Runs a working four-function calculator whose display doubles as a four-digit PIN pad. Each key
 * press rebuilds the expression string and writes it to the display view. The text watcher on that
 * view then either checks a typed four-character value against the stored password, opening
 * SplashActivity on a match, or, when no password is stored or a reset was requested, walks
 * through entering and confirming a new one. Arithmetic handles one binary operation at a time,
 * and updateFlags recomputes the operator flags from the expression before each decision that
 * reads them. Long-pressing percent starts a Google sign-in that can also unlock by matching the
 * stored account email.
 */
package com.elravan.gallerylock;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.database.DatabaseHelper;
import com.elravan.gallerylock.dialog.UpdateChecker;
import com.elravan.gallerylock.util.AppSettings;
import com.elravan.gallerylock.tool.AdHelper;
import com.elravan.gallerylock.tool.camera.CameraManager;
import com.elravan.gallerylock.tool.google.GoogleLoginHelper;
import com.elravan.gallerylock.tool.PasswordHolder;
import com.elravan.gallerylock.tool.config.RemoteConfig;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.smart.tools.gallerylock.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TextWatcher for the display view and OnClickListener for every keypad key, so all
 * input passes through onClick and then onTextChanged.
 */
public class Calculator extends BaseActivity implements TextWatcher, View.OnClickListener
{

    /**
     * Compares a remotely configured version number with the installed version code. Only when the
     * remote one is higher does it run the update check, whose callback sends the user to the
     * store page for this package.
     */
    private void checkUpdate()
    {
        int remoteCode = RemoteConfig.getInt(com.android.client.b_2.f(), "version");
        int localCode=AppSettings.getVersionCode(this);
        if(remoteCode>localCode)
        {
                UpdateChecker checker = new UpdateChecker(this);
                checker.check().setCallback(new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onUpdateAvailable() {
                        AppSettings.openAppStore(Calculator.this, getPackageName());
                    }
                });
        }

    }

    /**
     * The display that receives each rebuilt expression; it is the only watched view, so every
     * password decision is driven by its text.
     */
    private TextView displayText;
    /**
     * Receives only the equals result and the clears from clearExpression, so writing here never
     * triggers onTextChanged.
     */
    private EditText resultText;
    /**
     * Shown only in set or reset mode.
     */
    private LinearLayout passwordLayout;
    /**
     * Four character slots for PIN entry, filled by showPasswordDots.
     */
    private TextView passOne;
    private TextView passSecond;
    private TextView passThird;
    private TextView passFourth;
    /**
     * Underline images switched between the normal and checked states as PIN characters arrive.
     */
    private ImageView underFirst;
    private ImageView underSecond;
    private ImageView underThird;
    private ImageView underFourth;
    private TextView guideText;
    /**
     * Lets the user restart PIN setup; it is shown once a first entry is held and hidden by
     * resetInput or updateKeyImages.
     */
    private TextView resetText;
    private ImageView backButton;
    /**
     * Current input, which every key handler reads and rewrites. It holds a number, a number with
     * one operator (optionally after a leading minus), a parenthesised negative from toggleSign,
     * "error", or a %e-formatted result.
     */
    private String expression = "";
    /**
     * True after equals, so the next digit or dot starts a fresh number instead of extending the
     * result.
     */
    private boolean showingResult = false;
    /**
     * Set by deleteLast and cleared at the end of the next unlock-mode text change.
     */
    private boolean skipNextChange = false;
    /**
     * Set for a leading minus followed by +, × or ÷, e.g. "-5+3".
     */
    private boolean negativeLeadOperator = false;
    /**
     * Set for a leading minus with another minus after it, e.g. "-5-3".
     */
    private boolean multipleMinus = false;
    /**
     * Set for any operator in input that does not start with minus, e.g. "5-3" or "(-12)".
     */
    private boolean plainOperator = false;
    /**
     * True when no password is stored, so four-digit entries define a new PIN.
     */
    private boolean settingPassword = false;
    /**
     * True when started with a "reset" extra; entries replace the stored PIN and the activity only
     * finishes afterwards.
     */
    private boolean resetting = false;
    /**
     * Loaded by hasPassword and compared with four-character display text in unlock mode.
     */
    private String savedPassword;
    private SurfaceView cameraSurface;

    // keypad views
    private ImageView numZero, numOne, numTwo, numThree, numFour, numFive, numSix, numSeven, numEight, numNine;
    private ImageView plusButton, subtractButton, multiplyButton, divideButton, equalButton, dotButton,
            percentButton, deleteButton, acButton;

    /**
     * Picks the mode before the first key press: unlock mode by default, set mode when nothing is
     * stored, and reset mode on request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.e("-----1", "'Calculator_onCreate");
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_caculator);
        App.getInstance().register(this);
        AppSettings.put(this, "canPay", true);
        initViews();
        bindClickListeners();
        com.android.client.b_2.a("计算器页面", "页面展示", "", 1);

        // With a stored password the activity stays in unlock mode and shows the plain keypad;
        // only a "reset" extra switches it to entering a replacement.
        if (hasPassword())
        {
            settingPassword = false;
            Intent intent = getIntent();
            if ((intent != null) && (intent.hasExtra("reset")))
            {
                resetting = true;
                guideText.setText(R.string.enterPwd);
                updateKeyImages();
                passwordLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // With no stored password, the first launch goes straight into set mode.
            settingPassword = true;
            guideText.setText(R.string.enterPwd);
            updateKeyImages();
            passwordLayout.setVisibility(View.VISIBLE);
        }
        checkUpdate();

        // Queued on the surface view, so the permission check and camera start run after onCreate
        // returns and the view is attached.
        cameraSurface.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Below Android M, permissions are granted at install, so the camera starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if ((ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                            && (ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            && (ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            && (ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED))
                    {
                        Log.e("=========", "got permission");
                        CameraManager.getInstance().startCamera(Calculator.this, cameraSurface.getHolder());

                    }
                    else
                    {
                        Log.e("=========", "no permission");
                        // Request code 1000 is not checked in onRequestPermissionsResult, which
                        // reacts only to the camera grant.
                        ActivityCompat.requestPermissions(Calculator.this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.GET_ACCOUNTS
                        }, 1000);
                    }
                }
                else
                {
                    CameraManager.getInstance().startCamera(Calculator.this, cameraSurface.getHolder());
                }
            }
        });
    }

    /**
     * Starts the camera whenever camera permission is now granted, whatever the request code or
     * the state of the other three permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            CameraManager.getInstance().startCamera(Calculator.this, cameraSurface.getHolder());
    }

    /**
     * Clears keyPressed, releases the camera and unregisters from App. It then calls App.release,
     * whose exceptions are printed and swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy()
    {
        Log.e("-----1", "'Calculator_onDestory");
        keyPressed = false;
        CameraManager.getInstance().releaseCamera();
        App.getInstance().unregister(this);
        try
        {
            App.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Clears the static, half-entered first PIN so a later instance does not resume at the confirm
     * step.
     */
    @Override
    public void onBackPressed()
    {
        PasswordHolder.password = null;
        super.onBackPressed();
    }

    /**
     * Loads the stored password into savedPassword as a side effect and reports whether it is
     * non-empty. A NullPointerException from the helper or database is printed and counted as no
     * password, which puts the activity into set mode.
     */
    private boolean hasPassword()
    {
        try
        {
            savedPassword = App.getDatabaseHelper(this).getValue(App.getDatabase(this), "table_password");
            return !TextUtils.isEmpty(savedPassword);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * In set or reset mode, swaps the operator keys to alternate images, since those keys do
     * nothing there. It also hides the reset link while no first entry is held, and must run after
     * the mode flags are set.
     */
    private void updateKeyImages()
    {
        if (settingPassword || resetting)
        {
            plusButton.setImageResource(R.mipmap.shape_plus);
            subtractButton.setImageResource(R.mipmap.shape_sub);
            multiplyButton.setImageResource(R.mipmap.shape_multi);
            divideButton.setImageResource(R.mipmap.shape_divide);
            equalButton.setImageResource(R.mipmap.shape_equal);
            dotButton.setImageResource(R.mipmap.shape_dot);
            percentButton.setImageResource(R.mipmap.shape_percent);
            deleteButton.setImageResource(R.mipmap.shape_delete);
        }

        if (PasswordHolder.password == null)
        {
            resetText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views; expression starts from whatever text the result field holds in the layout.
     */
    @Override
    protected void initViews()
    {
        cameraSurface = (SurfaceView) findView(R.id.surface);
        numZero = (ImageView) findView(R.id.num_zero);
        numOne = (ImageView) findView(R.id.num_one);
        numTwo = (ImageView) findView(R.id.num_two);
        numThree = (ImageView) findView(R.id.num_three);
        numFour = (ImageView) findView(R.id.num_four);
        numFive = (ImageView) findView(R.id.num_five);
        numSix = (ImageView) findView(R.id.num_six);
        numSeven = (ImageView) findView(R.id.num_seven);
        numEight = (ImageView) findView(R.id.num_eight);
        numNine = (ImageView) findView(R.id.num_nine);

        plusButton = (ImageView) findView(R.id.plus_btn);
        subtractButton = (ImageView) findView(R.id.subtract_btn);
        multiplyButton = (ImageView) findView(R.id.multiply_btn);
        divideButton = (ImageView) findView(R.id.divide_btn);
        equalButton = (ImageView) findView(R.id.equal_btn);
        dotButton = (ImageView) findView(R.id.dot_btn);
        percentButton = (ImageView) findView(R.id.percent_btn);
        deleteButton = (ImageView) findView(R.id.delete_btn);
        acButton = (ImageView) findView(R.id.ac_btn);

        displayText = (TextView) findView(R.id.content_text);
        resultText = (EditText) findView(R.id.result_text);
        expression = resultText.getText().toString();
        // Only the display is watched, so equals results written to the result field are never
        // checked as a password.
        displayText.addTextChangedListener(this);

        passwordLayout = (LinearLayout) findView(R.id.layoutPassword);
        passOne = (TextView) findView(R.id.passOne);
        passSecond = (TextView) findView(R.id.passSecond);
        passThird = (TextView) findView(R.id.passThird);
        passFourth = (TextView) findView(R.id.passFourth);
        underFirst = (ImageView) findView(R.id.underFirst);
        underSecond = (ImageView) findView(R.id.underSecond);
        underThird = (ImageView) findView(R.id.underThird);
        underFourth = (ImageView) findView(R.id.underFourth);
        resetText = (TextView) findView(R.id.reset);
        guideText = (TextView) findView(R.id.guide);

        backButton = (ImageView) findView(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Routes every keypad key and the reset link to onClick.
     */
    private void bindClickListeners()
    {
        numZero.setOnClickListener(this);
        numOne.setOnClickListener(this);
        numTwo.setOnClickListener(this);
        numThree.setOnClickListener(this);
        numFour.setOnClickListener(this);
        numFive.setOnClickListener(this);
        numSix.setOnClickListener(this);
        numSeven.setOnClickListener(this);
        numEight.setOnClickListener(this);
        numNine.setOnClickListener(this);

        plusButton.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
        multiplyButton.setOnClickListener(this);
        divideButton.setOnClickListener(this);
        equalButton.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        percentButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        acButton.setOnClickListener(this);

        resetText.setOnClickListener(this);

        // Returning false leaves the long press unconsumed, so the ordinary percent click can
        // still fire on release; the sign-in result returns through onActivityResult.
        percentButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                GoogleLoginHelper.getInstance().login(Calculator.this);
                return false;
            }
        });
    }

    /**
     * Handles only request code 9001, the sign-in started by the percent long press.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("GoogleLoginUtil", "requestCode=" + requestCode);
        if (requestCode == 9001)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleLoginHelper.getInstance().handleSignInResult(result, new GoogleLoginHelper.LoginCallback()
            {
                @Override
                public void onSuccess(String email, Uri photoUrl)
                {
                    Log.e("GoogleLoginUtil", "onSuccess=  email= " + email + " photoUrl " + photoUrl);
                    dismissLoading();
                    showToast(getString(R.string.loginSuccess));
                    String savedEmail = (String) AppSettings.get(Calculator.this, "accountEmail", null);
                    // Unlocks only when the signed-in email and the email saved under
                    // "accountEmail" are both non-empty and equal; a mismatch leaves the
                    // calculator showing.
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(savedEmail))
                    {
                        if (TextUtils.equals(email, savedEmail))
                        {
                            com.android.client.b_2.a("计算器页面", "长按%解锁成功", "", 1);
                            openSplashAndFinish();
                        }
                        else
                        {
                            com.android.client.b_2.a("计算器页面", "长按%解锁没有成功", "", 1);
                        }
                        // The login state is dismissed after either outcome of the comparison, but
                        // not when one email is empty.
                        GoogleLoginHelper.getInstance().dismissLoginState(Calculator.this);
                    }
                    else
                        Log.e("GoogleLoginUtil", "isEmpty  return");
                }


                @Override
                public void onFailure()
                {
                    Log.e("GoogleLoginUtil", "onFailed");
                    dismissLoading();
                    showToast(getString(R.string.loginFailed));
                }
            });
        }
    }

    /**
     * Adds or swaps in a plus operator. A scientific result is first reset to "0", then a complete
     * pending pair is evaluated and chained, e.g. "12×3" gives "36+". Only then is the trailing
     * character inspected. An empty expression becomes "0" without the operator, so a second press
     * is needed.
     */
    private void appendPlus()
    {
        // Operator keys are inert while a PIN is being set or reset.
        if (settingPassword || resetting) return;

        if (expression.contains("e"))
        {
            expression = "0";
            return;
        }

        if (hasPendingOperation())
        {
            expression = evaluate();
            if (!expression.equals("error"))
                expression = expression + "+";
            return;
        }

        if (showingResult) showingResult = false;

        if (TextUtils.isEmpty(expression))
        {
            expression = "0";
            return;
        }

        // A trailing operator is replaced rather than doubled, e.g. "12-" becomes "12+". Substring
        // is used for minus so that a leading sign, as in "-5-", keeps its first minus.
        if (expression.substring(expression.length() - 1).equals("-"))
        {
            expression = expression.substring(0, expression.length() - 1) + "+";
        }

        else if (expression.substring(expression.length() - 1).equals("×"))
        {
            expression = expression.replace("×", "+");
        }

        else if (expression.substring(expression.length() - 1).equals("÷"))
        {
            expression = expression.replace("÷", "+");
        }

        else if (expression.substring(expression.length() - 1).equals("+"))
        {
            // already ends with this operator
        }
        else
        {
            expression = expression + "+";
        }
    }

    /**
     * Follows the same sequence as appendPlus for the minus key; an empty expression yields "0"
     * rather than starting a negative number.
     */
    private void appendMinus()
    {
        if (settingPassword || resetting) return;
        if (expression.contains("e"))
        {
            expression = "0";
            return;
        }

        if (hasPendingOperation())
        {
            expression = evaluate();
            if (!expression.equals("error"))
                expression = expression + "-";
            return;
        }

        if (showingResult)
        {
            showingResult = false;
        }

        if (TextUtils.isEmpty(expression))
        {
            expression = "0";
            return;
        }

        // A trailing operator is swapped, e.g. "7+" becomes "7-", and a trailing minus is left
        // alone, so minus signs never stack.
        if (expression.substring(expression.length() - 1).equals("+"))
        {
            expression = expression.replace("+", "-");
        }

        else if (expression.substring(expression.length() - 1).equals("×"))
        {
            expression = expression.replace("×", "-");
        }

        else if (expression.substring(expression.length() - 1).equals("÷"))
        {
            expression = expression.replace("÷", "-");
        }

        else if (expression.substring(expression.length() - 1).equals("-"))
        {
            // already ends with this operator
        }
        else
        {
            expression = expression + "-";
        }
    }

    /**
     * Mirrors appendPlus for ×. A trailing minus is cut by substring, so "-5-" becomes "-5×" with
     * its leading sign intact.
     */
    private void appendMultiply()
    {
        if (settingPassword || resetting) return;

        if (expression.contains("e"))
        {
            expression = "0";
            return;
        }

        if (hasPendingOperation())
        {
            expression = evaluate();
            if (!expression.equals("error"))
                expression = expression + "×";
            return;
        }

        if (showingResult) showingResult = false;

        if (TextUtils.isEmpty(expression))
        {
            expression = "0";
            return;
        }

        if (expression.substring(expression.length() - 1).equals("+"))
        {
            expression = expression.replace("+", "×");
        }

        else if (expression.substring(expression.length() - 1).equals("-"))
        {
            expression = expression.substring(0, expression.length() - 1) + "×";
        }

        else if (expression.substring(expression.length() - 1).equals("÷"))
        {
            expression = expression.replace("÷", "×");
        }

        else if (expression.substring(expression.length() - 1).equals("×"))
        {
            // already ends with this operator
        }
        else
        {
            expression = expression + "×";
        }
    }

    /**
     * Mirrors appendMultiply for ÷. Division by zero is caught in evaluate once the second operand
     * exists, not here.
     */
    private void appendDivide()
    {
        if (settingPassword || resetting) return;

        if (expression.contains("e"))
        {
            expression = "0";
            return;
        }

        if (hasPendingOperation())
        {
            expression = evaluate();
            if (!expression.equals("error"))
                expression = expression + "÷";

            return;
        }

        if (showingResult) showingResult = false;

        if (TextUtils.isEmpty(expression))
        {
            expression = "0";
            return;
        }

        if (expression.substring(expression.length() - 1).equals("+"))
        {
            expression = expression.replace("+", "÷");
        }

        else if (expression.substring(expression.length() - 1).equals("-"))
        {
            expression = expression.substring(0, expression.length() - 1) + "÷";
        }

        else if (expression.substring(expression.length() - 1).equals("×"))
        {
            expression = expression.replace("×", "÷");
        }

        else if (expression.substring(expression.length() - 1).equals("÷"))
        {
            // already ends with this operator
        }
        else
        {
            expression = expression + "÷";
        }
    }

    /**
     * Adds a decimal point to the operand being typed; right after a result it starts a new number
     * "0.".
     */
    private void appendDot()
    {
        if (settingPassword || resetting) return;

        if (showingResult)
        {
            expression = "0.";
            showingResult = false;
            return;
        }
        boolean hasDot = expression.contains(".");
        String targetString = null;
        boolean targetHasDot = false;
        // An operator is detected by +, × or ÷ anywhere, or by a minus after position 0, so a
        // leading sign alone keeps the single-number branch.
        if (expression.contains("+") || expression.lastIndexOf("-") > 0|| expression.contains("×")|| expression.contains("÷"))
        {
            if (expression.contains("+"))
            {
                targetString= expression.substring(expression.indexOf("+") + 1);
                targetHasDot=targetString.contains(".");
            }
            else if (expression.lastIndexOf("-") > 0)
            {
                targetString= expression.substring(expression.lastIndexOf("-") + 1);
                targetHasDot=targetString.contains(".");
            }
            else if (expression.contains("×"))
            {
                targetString= expression.substring(expression.indexOf("×") + 1);
                targetHasDot=targetString.contains(".");
            }
            else if (expression.contains("÷"))
            {
                targetString= expression.substring(expression.indexOf("÷") + 1);
                targetHasDot=targetString.contains(".");
            }

            // Operands of nine or more characters, or ones that already hold a point, ignore the
            // key. An empty second operand gets "0.", e.g. "12+" becomes "12+0.".
            if (targetString.length() >= 9) return;

            if (targetHasDot) return;

            if (targetString.equals(""))
            {
                expression += "0.";
            }
            else
                expression += ".";
        }
        else
        {
            // A single number has the same nine-character cap and takes one point only, e.g. "3.1"
            // stays unchanged.
            if (expression.length() >= 9) return;
            if (hasDot) return;
            expression = expression + ".";
        }
        showingResult = false;
    }

    /**
     * Divides a lone number by 100 in place, e.g. "50" becomes "0.5". It does nothing for "error",
     * for "0", or while any operator flag is set. A NumberFormatException empties the expression.
     */
    private void applyPercent()
    {
        if (settingPassword || resetting) return;
        if (expression.equals("error")) return;
        updateFlags();

        if (!negativeLeadOperator && !multipleMinus && !plainOperator)
        {
            if (expression.equals("0")) return;
            if (!isValidExpression()) return;

            try
            {
                double number = Double.parseDouble(expression);
                expression = String.valueOf(number / 100.0);

            }
            catch (NumberFormatException e)
            {
                expression = "";
            }
        }
    }

    /**
     * Bound to the ac key and also active in set and reset mode. It removes the last character,
     * falling back to "0" for "error" or one-character input: "123" becomes "12" and "7" becomes
     * "0".
     */
    private void deleteLast()
    {
        skipNextChange = true;
        if (expression.equals("error"))
        {
            expression = "0";
        }
        else if (expression.length() > 0)
        {
            if (expression.length() == 1)
                expression = "0";
            else
                expression = expression.substring(0, expression.length() - 1);
        }
    }

    /**
     * Bound to the delete_btn key. It wraps the input as a negative, e.g. "12" becomes "(-12)",
     * while a leading minus is dropped instead, so "-12" becomes "12". Inner minus signs turn to
     * plus, or inner plus to minus, e.g. "-5+3" becomes "5-3". Once parentheses are present,
     * further presses do nothing until evaluate strips them.
     */
    private void toggleSign()
    {
        if (settingPassword || resetting) return;
        if(expression.endsWith("error"))
        {
            expression="0";
            return;
        }
        if (expression.length() <=0) return;
        if (expression.contains("(") ||expression.contains(")")) return;

        boolean negative = expression.startsWith("-");
        if (negative||expression.startsWith("+"))
            expression = expression.substring(1, expression.length());
        if(expression.contains("-"))
            expression=expression.replace("-","+");
        else if(expression.contains("+"))
            expression=expression.replace("+","-");

        if (!negative) expression= "(-"+expression+")";
    }

    /**
     * Restarts PIN setup from the first entry by clearing the held first PIN, the expression and
     * the reset link.
     */
    private void resetInput()
    {
        com.android.client.b_2.a("计算器页面","重置按钮","",1);
        guideText.setText(R.string.enterPwd);
        PasswordHolder.password = null;
        clearExpression();
        resetText.setVisibility(View.GONE);
    }


    /**
     * Each key rewrites expression and pushes it to the display, which fires onTextChanged. Equals
     * instead writes to the result field and sets showingResult.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.num_zero:
                expression = appendDigit(expression, "0");
                displayText.setText(expression);
                break;
            case R.id.num_one:
                expression = appendDigit(expression, "1");
                displayText.setText(expression);
                break;
            case R.id.num_two:
                expression = appendDigit(expression, "2");
                displayText.setText(expression);
                break;
            case R.id.num_three:
                expression = appendDigit(expression, "3");
                displayText.setText(expression);
                break;
            case R.id.num_four:
                expression = appendDigit(expression, "4");
                displayText.setText(expression);
                break;
            case R.id.num_five:
                expression = appendDigit(expression, "5");
                displayText.setText(expression);
                break;
            case R.id.num_six:
                expression = appendDigit(expression, "6");
                displayText.setText(expression);
                break;
            case R.id.num_seven:
                expression = appendDigit(expression, "7");
                displayText.setText(expression);
                break;
            case R.id.num_eight:
                expression = appendDigit(expression, "8");
                displayText.setText(expression);
                break;
            case R.id.num_nine:
                expression = appendDigit(expression, "9");
                displayText.setText(expression);
                break;
            case R.id.plus_btn:
                // keyPressed is set by operator, equals, dot, percent and ac presses, but not by
                // digits or the sign key.
                keyPressed = true;
                appendPlus();
                displayText.setText(expression);
                break;
            case R.id.subtract_btn:
                keyPressed = true;
                appendMinus();
                displayText.setText(expression);
                break;
            case R.id.multiply_btn:
                keyPressed = true;
                appendMultiply();
                displayText.setText(expression);
                break;
            case R.id.divide_btn:
                keyPressed = true;
                appendDivide();
                displayText.setText(expression);
                break;
            case R.id.equal_btn:
                keyPressed = true;
                expression = evaluate();
                showingResult = true;
                resultText.setText(expression);
                break;
            case R.id.dot_btn:
                keyPressed = true;
                appendDot();
                displayText.setText(expression);
                break;
            case R.id.percent_btn:
                keyPressed = true;
                applyPercent();
                displayText.setText(expression);
                break;
            // The delete_btn id toggles the sign, while the ac_btn id removes the last character.
            case R.id.delete_btn:
                toggleSign();
                displayText.setText(expression);
                break;
            case R.id.ac_btn:
                keyPressed = true;
                deleteLast();
                displayText.setText(expression);
                break;
            case R.id.reset:
                resetInput();
                break;
            default:
                break;
        }

    }

    /**
     * Returns false for an empty expression; otherwise the whole string must match the pattern. It
     * is checked before percent and before operator evaluation.
     */
    private boolean isValidExpression()
    {
        if (TextUtils.isEmpty(expression)) return false;

        Pattern pattern = Pattern.compile("^[0-9+-×÷()Ee]*$");
        Matcher matcher = pattern.matcher(expression);
        return matcher.matches();
    }

    /**
     * Parses an operand after removing +, ×, ÷ and every minus except a leading one, so "-5" stays
     * negative. Empty or unparsable text yields 0, which evaluate then treats as a zero divisor.
     */
    private double toNumber(String value)
    {
        if (TextUtils.isEmpty(value)) return 0;
        value = value.replace("+", "");
        // Keeps the first character, whatever it is, and strips minus signs only from the rest.
        value = value.charAt(0) + value.substring(1).replace("-", "");
        value = value.replace("×", "");
        value = value.replace("÷", "");
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Returns the computed string without assigning expression; callers store it. Input with no
     * operator comes back unchanged. Otherwise the split is chosen in the order +, ×, ÷, then the
     * last minus: "-5+3" splits into -5 and 3 and gives "-2" after %f formatting and zero
     * trimming.
     */
    private String evaluate()
    {
        String value = null;
        String num1 = null;
        String num2 = null;
        try
        {
            updateFlags();

            if (!negativeLeadOperator && !plainOperator && !multipleMinus)
            {
               value= expression;
            }


            else
            {
                // Input that fails the pattern is returned as typed.
                if (!isValidExpression()) return expression;

                // Parentheses from toggleSign are removed and the result is re-evaluated. For
                // example, "(-12)" becomes "-12", which has no operator and returns unchanged.
                if (expression.contains("(") || expression.contains(")"))
                {
                    expression = expression.replace("(", "").replace(")", "");
                    return evaluate();
                }


                // A scientific-notation value is only trimmed, not computed.
                if (expression.contains("E")||expression.contains("e"))
                {
                    value=formatTrailingZeros(expression);
                }
                else if (expression.contains("+"))
                {
                    num1 = expression.substring(0, expression.indexOf("+"));
                    num2 = expression.substring(expression.indexOf("+") + 1);
                    // A missing second operand returns the input, whose trailing operator is
                    // dropped below, e.g. "12+" gives "12".
                    if (num2.equals("")) value= expression;
                    else
                    {
                        double sum = toNumber(num1) + toNumber(num2);
                        value = formatTrailingZeros(String.format(Locale.US, "%f", sum));
                    }
                }

                else if (expression.contains("×"))
                {
                    num1 = expression.substring(0, expression.indexOf("×"));
                    num2 = expression.substring(expression.indexOf("×") + 1);
                    if (num2.equals("")) value=expression;
                    else
                    {
                        double multiply = toNumber(num1) * toNumber(num2);
                        value = formatTrailingZeros(String.format(Locale.US, "%f", multiply));
                    }
                }

                else if (expression.contains("÷"))
                {
                    num1 = expression.substring(0, expression.indexOf("÷"));
                    num2 = expression.substring(expression.indexOf("÷") + 1);
                    // A zero or unparsable divisor gives "error", e.g. "5÷0".
                    if(!num2.equals("") && toNumber(num2) == 0)
                    {
                        value="error";
                    }
                    else if (num2.equals(""))
                    {
                        value= expression;
                    }
                    else
                    {
                        double divide = toNumber(num1) / toNumber(num2);
                        value = formatTrailingZeros(String.format(Locale.US, "%f", divide));
                    }
                }

                else if (expression.contains("-"))
                {
                    // lastIndexOf keeps a leading sign with the first operand, so "-5-3" computes
                    // -5 minus 3 and gives "-8".
                    num1=expression.substring(0,expression.lastIndexOf("-"));
                    num2=expression.substring(expression.lastIndexOf("-")+1);
                    if (num2.equals("")) value=expression;
                    else
                    {
                        double subtract = toNumber(num1) - toNumber(num2);
                        value = formatTrailingZeros(String.format(Locale.US, "%f", subtract));
                    }
                }

                if(TextUtils.isEmpty(value)) return "";

                if(value.endsWith("+")||value.endsWith("-")||value.endsWith("×")||value.endsWith("÷")||value.endsWith("."))
                {
                    value=value.substring(0,value.length()-1);
                }

                // Ten or more characters switch to %e format. For example, 50000×50000 gives
                // "2500000000" and then "2.500000e+09". Digit and operator keys later reset any
                // value containing e to "0".
                if(value.length()>=10)
                {
                    value = String.format(Locale.US, "%e", Double.parseDouble(value));
                }
                else if(value.contains("."))
                {
                    if(value.substring(0,value.indexOf(".")).length()>=10)
                        value = String.format(Locale.US, "%e", Double.parseDouble(value));
                }
            }
        }
        catch (NumberFormatException e)
        {
            // Any parse failure in the formatting steps yields an empty string.
            return "";
        }

        return value;
    }


    /**
     * Set by operator, equals, dot, percent and ac keys, and reset only in onDestroy; in unlock
     * mode it makes onTextChanged call checkConnection.
     */
    boolean keyPressed = false;
    String[] keyLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "(", ")", "E", "e", "."};


    /**
     * Returns the input with the digit appended, within operand limits: eight characters without a
     * point, nine with one. After a result the digit starts a new number. A scientific value or a
     * lone "0" is replaced, so "0" then 5 gives "5".
     */
    private String appendDigit(String currentString, String digit)
    {
        if (showingResult)
        {
            showingResult = false;
            currentString = digit;
        }
        else
        {
            if(currentString.contains("e")) currentString="0";
            if(currentString.equals("0")) currentString="";
            boolean noCalculation=true;
            String afterSymbol = null;
            // The measured operand is the text after the first operator found. For minus, indexOf
            // is used, so a leading sign counts as the operator.
            if (currentString.contains("+")||currentString.contains("-")||currentString.contains("×")||currentString.contains("÷"))
            {
                noCalculation=false;
                if (currentString.contains("+"))
                {
                    afterSymbol = currentString.substring(currentString.indexOf("+") + 1);
                }
                else if (currentString.contains("-"))
                {
                    afterSymbol = currentString.substring(currentString.indexOf("-") + 1);
                }
                else if (currentString.contains("×"))
                {
                    afterSymbol = currentString.substring(currentString.indexOf("×") + 1);
                }
                else if (currentString.contains("÷"))
                {
                    afterSymbol = currentString.substring(currentString.indexOf("÷") + 1);
                }
            }

            if(noCalculation)
            {
                if (currentString.contains("."))
                {
                    if(currentString.length()<9)
                        currentString += digit;
                }
                else if (currentString.length() < 8)
                {
                    currentString += digit;
                }
            }
            else
            {
                // Directly after an operator, the digit always goes in and starts the second
                // operand.
                if(currentString.substring(currentString.length()-1).equals("+")||
                        currentString.substring(currentString.length()-1).equals("-")||
                        currentString.substring(currentString.length()-1).equals("×")||
                        currentString.substring(currentString.length()-1).equals("÷")
                        )
                {
                    currentString+= digit;
                }
                else if (afterSymbol.contains("."))
                {
                    if(afterSymbol.length()<9)
                        currentString += digit;
                }
                else if (afterSymbol.length() < 8)
                {
                    currentString += digit;
                }
            }
        }
        return currentString;
    }

    /**
     * Trims zeros after a decimal point, then a bare trailing point, e.g. "-2.000000" becomes "-2"
     * and "2.500000" becomes "2.5". Strings without a point past index 0 are returned unchanged,
     * so "100" keeps its zeros.
     */
    public static String formatTrailingZeros(String s)
    {
        if (s.indexOf(".") > 0)
        {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * True only when an operator is present and text follows it, e.g. "12+3" but not "12+" or
     * "-5". Operators are checked in the same order as evaluate, so both agree on the split.
     */
    private boolean hasPendingOperation()
    {
        updateFlags();
        if (negativeLeadOperator || plainOperator || multipleMinus)
        {
            if (expression.contains("+"))
                return !expression.substring(expression.indexOf("+") + 1).equals("");
            if (expression.contains("×"))
                return !expression.substring(expression.indexOf("×") + 1).equals("");
            if (expression.contains("÷"))
                return !expression.substring(expression.indexOf("÷") + 1).equals("");
            if (expression.contains("-"))
                return !expression.substring(expression.lastIndexOf("-") + 1).equals("");
        }
        return false;
    }

    /**
     * Recomputes the three flags from expression; all three false means a lone number, possibly
     * negative. "-5-3+" sets both negativeLeadOperator and multipleMinus.
     */
    private void updateFlags()
    {
        negativeLeadOperator = expression.startsWith("-") &&
                (expression.contains("+") || expression.contains("×") || expression.contains("÷"));

        multipleMinus = expression.startsWith("-") &&
                expression.lastIndexOf("-") != 0;

        plainOperator = !expression.startsWith("-") &&
                (expression.contains("+") || expression.contains("-") || expression.contains("×") || expression.contains("÷"));
    }

    private void checkConnection()
    {
        if (!AppSettings.isConnected(AppSettings.getPreferences(this)) || AdHelper.shouldShow(this))
        {
            if (settingPassword || resetting) return;
            if (skipNextChange) return;
        }
    }


    /**
     * Fired by each setText on the display, where count is the new text's length, so count == 4
     * means exactly four characters are shown. While a result is showing, the change is ignored
     * apart from checkConnection.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (showingResult)
        {
            checkConnection();
            return;
        }

        // In set or reset mode, the first four-character entry is held in the static
        // PasswordHolder.password and the pad is cleared for confirmation. The second entry must
        // match it exactly; otherwise both are discarded and setup starts over.
        if (settingPassword || resetting)
        {
            showPasswordDots(count, s.toString());
            if (settingPassword || resetting)
            {
                if (TextUtils.isEmpty(PasswordHolder.password))
                {
                    if (count == 4)
                    {
                        PasswordHolder.password = s.toString();
                        showToast(getString(R.string.enterPwdAgain));
                        guideText.setText(R.string.enterPwdAgain);
                        showPasswordDots(0, "");
                        clearExpression();
                    }
                }
                else
                {
                    // The reset link appears once a first entry is held, letting the user abandon
                    // it.
                    resetText.setVisibility(View.VISIBLE);
                    if (count == 4)
                    {
                        if (TextUtils.equals(PasswordHolder.password, s.toString()))
                        {
                            showToast(getString(R.string.setPwdSuccess));
                            guideText.setText(R.string.setPwdSuccess);
                            // Saved before finishing; reset mode updates the stored value,
                            // first-time setup inserts it.
                            savePassword(PasswordHolder.password);
                            PasswordHolder.password = null;
                            openSplashAndFinish();
                        }
                        else
                        {
                            showToast(getString(R.string.wrongPwdTwoTimes));
                            guideText.setText(R.string.enterPwd);
                            PasswordHolder.password = null;
                            showPasswordDots(0, "");
                            clearExpression();
                        }
                    }
                }
            }
        }
        else
        {
            // Unlock mode compares four-character display text with savedPassword. A miss keeps
            // growing as digits are typed, so only text that is again exactly four characters long
            // is compared.
            if (count == 4)
            {
                if (TextUtils.equals(s.toString(), savedPassword))// unlocked
                {
                    com.android.client.b_2.a("计算器页面", "解锁成功", "", 1);
                    openSplashAndFinish();
                }
                else
                {
                    checkConnection();
                }
            }
            if (keyPressed)
            {
                checkConnection();
            }
            // Cleared after each unlock-mode change, so the deleteLast flag lasts for one update.
            skipNextChange = false;
        }
    }

    /**
     * In reset mode this only finishes the activity; otherwise SplashActivity is started first.
     */
    private void openSplashAndFinish()
    {
        if (!resetting)
        {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Empties expression and the result field. The display keeps its text until the next key
     * rewrites it, so clearing does not fire onTextChanged.
     */
    private void clearExpression()
    {
        expression = "";
        resultText.setText("");
    }

    /**
     * Copies the first count characters of password into the slots and marks their underlines as
     * checked. A count of 0 resets all four slots, counts above four leave them untouched, and
     * password must hold at least count characters.
     */
    private void showPasswordDots(int count, String password)
    {
        if (count == 0)
        {
            passOne.setText("");
            passSecond.setText("");
            passThird.setText("");
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_normal);
            underSecond.setImageResource(R.mipmap.under_normal);
            underThird.setImageResource(R.mipmap.under_normal);
            underFourth.setImageResource(R.mipmap.under_normal);
        }
        else if (count == 1)
        {
            passOne.setText(password.substring(0, 1));
            passSecond.setText("");
            passThird.setText("");
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_normal);
            underThird.setImageResource(R.mipmap.under_normal);
            underFourth.setImageResource(R.mipmap.under_normal);
        }
        else if (count == 2)
        {
            passOne.setText(password.substring(0, 1));
            passSecond.setText(password.substring(1, 2));
            passThird.setText("");
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_check);
            underThird.setImageResource(R.mipmap.under_normal);
            underFourth.setImageResource(R.mipmap.under_normal);
        }
        else if (count == 3)
        {
            passOne.setText(password.substring(0, 1));
            passSecond.setText(password.substring(1, 2));
            passThird.setText(password.substring(2, 3));
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_check);
            underThird.setImageResource(R.mipmap.under_check);
            underFourth.setImageResource(R.mipmap.under_normal);
        }
        else if (count == 4)
        {
            passOne.setText(password.substring(0, 1));
            passSecond.setText(password.substring(1, 2));
            passThird.setText(password.substring(2, 3));
            passFourth.setText(password.substring(3, 4));
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_check);
            underThird.setImageResource(R.mipmap.under_check);
            underFourth.setImageResource(R.mipmap.under_check);
        }
    }

    /**
     * Writes through the application context. Reset mode updates the existing value, while
     * first-time setup creates the table if missing and then inserts. A NullPointerException is
     * printed and the PIN stays unsaved, though onTextChanged still finishes the activity.
     */
    private void savePassword(String password)
    {
        Context context = getApplicationContext();
        try
        {
            DatabaseHelper databaseHelper = App.getDatabaseHelper(context);
            SQLiteDatabase database = App.getDatabase(context);
            if (resetting)
            {
                databaseHelper.updateValue(database, "table_password", password);
            }
            else
            {
                if (!databaseHelper.tableExists(database, "table_password"))
                {
                    databaseHelper.createTable(database, "table_password");
                }
                databaseHelper.insertValue(database, "table_password", password);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Required by TextWatcher; all handling happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }


}
