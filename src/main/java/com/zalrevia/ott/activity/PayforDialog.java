/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.zalrevia.ott.activity;

public class PayforDialog {
}
