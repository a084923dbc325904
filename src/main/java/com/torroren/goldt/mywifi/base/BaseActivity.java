/*
 * Base for pages with a toolbar back arrow: subclasses call initToolbar after setContentView, and
 * tapping the arrow finishes the page.
 */
package com.torroren.goldt.mywifi.base;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.torroren.goldt.mywifi.R;

/**
 * 带返回键Toolbar的页面
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The layout must contain R.id.toolbar, because getSupportActionBar is only non-null after
     * setSupportActionBar.
     */
    protected void initToolbar(String title) {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
    }

    //返回
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
