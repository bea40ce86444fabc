package com.calvazo.mhbsdk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The SDK's data-choice screen, missing from the tree. DownloadClickListener only names the class
 * (startActivityForResult, request 5005); the extra it reads has a hidden key, so nothing more is
 * written here.
 */
public class DataChoiceActivity extends AppCompatActivity {
}
