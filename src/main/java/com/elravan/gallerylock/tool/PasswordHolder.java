package com.elravan.gallerylock.tool;

/**
 * The first entry of a new code, kept until it is entered again.
 */
public class PasswordHolder {
    public static String password;
}
