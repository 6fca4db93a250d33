/*
 * Base full-screen FragmentActivity that shows one page at a time in the view looked up by the
 * name page_container. onCreate hides the title and status bar, then applies the density values
 * AutoUtils.init computed at application start. Each add method replaces the container's page and
 * pushes a back-stack entry under the given name, and onBackPressed pops that stack, can refuse to
 * pop the last page, and finishes the activity once the stack is empty.
 */
package com.vallaria.support.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;

public class BaseActivity extends FragmentActivity {
    /**
     * When false, back is ignored while one page remains; subclasses change it with setIsBack.
     */
    private boolean isBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any content view exists, which requestWindowFeature requires; subclasses
        // must call super.onCreate before setContentView.
        initImmersiveMode();
        try{
            // Throws when AutoUtils.init never produced a positive targetDensity; the error is
            // only logged and the activity keeps the system density.
            AutoUtils.setAutoDestentry(this);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("yoyo",e.getMessage());
        }
    }

    protected void initImmersiveMode(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    // Runs on every visibility change, so bars the user reveals are hidden again
                    // with the same flags.
                    getWindow().getDecorView().setSystemUiVisibility(5894);
                }
            });
        }
    }

    public void addFragment(Fragment fragment, String name) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(name);
        // The subclass layout must contain a view with this name, or replace has no container to
        // use.
        int pageContainerId = ResourceUtil.findViewIdByName(this, "page_container");
        ft.replace(pageContainerId, fragment,name);
        // Allows committing after onSaveInstanceState without an exception, but the change may be
        // lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void addFragmentWithAnimate(Fragment fragment, String name, String data) {
        FragmentManager fm = getSupportFragmentManager();
        if(fm != null) {
            Bundle bundle = fragment.getArguments();
            // Existing arguments are kept and data is added only when non-empty, so an empty
            // string leaves an earlier data value in place.
            bundle = bundle == null ? new Bundle() : bundle;
            if(!TextUtils.isEmpty(data)) {
                bundle.putString("data", data);
            }
            fragment.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(name);
            int pageContainerId = ResourceUtil.findViewIdByName(this, "page_container");
            ft.replace(pageContainerId, fragment, name);
            ft.commitAllowingStateLoss();
        }
    }

    public void addFragmentForResult(Fragment fragment, String name, Fragment target, int requestCode) {
        FragmentManager fm = getSupportFragmentManager();
        if(fm != null) {
            // A fresh Bundle discards any arguments the fragment already had.
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            // The target gets the result through onActivityResult with this requestCode.
            fragment.setTargetFragment(target,requestCode);
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(name);
            int pageContainerId = ResourceUtil.findViewIdByName(this, "page_container");
            ft.replace(pageContainerId, fragment,name);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // With isBack false and exactly one entry, back does nothing, so the first page cannot be
        // popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !isBack)
            return;

        super.onBackPressed();

        // If the pop just emptied the stack, no page is left to show, so the activity is closed.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    protected boolean isBack() {
        return isBack;
    }

    protected void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }
}
