package com.lorverex.lspo;

import android.app.Activity;

/**
 * 列表页面的基类
 */
public class BaseActivity extends Activity {

}
