package com.app.voixme.ui;

import android.app.Activity;

/** SKELETON */
public class ContactDetails extends Activity {
}
