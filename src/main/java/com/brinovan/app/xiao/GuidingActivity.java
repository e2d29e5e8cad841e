/*
 * Shows a four-page fragment guide on the first launch and otherwise goes straight to
 * LoginActivity. isFirst checks the "IS_FIRST" flag in the "brinovan" preferences and writes it
 * before the guide is shown, so the guide appears only once even if the user leaves it partway.
 * toLogin ends the guide the same way the later-launch path does.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.fragment.Guiding_1_Fragment;
import com.brinovan.app.xiao.fragment.Guiding_2_Fragment;
import com.brinovan.app.xiao.fragment.Guiding_3_Fragment;
import com.brinovan.app.xiao.fragment.Guiding_4_Fragment;

import java.util.ArrayList;
import java.util.List;

public class GuidingActivity extends BaseActivity {
    private MyViewpager mViewPager;
    private List<Fragment> mList = new ArrayList<Fragment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiding);


        if (isFirst()) {
            initViewPager();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void initViewPager() {
        mViewPager = (MyViewpager) findViewById(R.id.viewPager);
        // The four fragments are built once, held in mList and in the G fields, and getItem
        // returns these same instances instead of creating new ones.
        G1 = new Guiding_1_Fragment();
        G2 = new Guiding_2_Fragment();
        G3 = new Guiding_3_Fragment();
        G4 =new Guiding_4_Fragment();
        mList.add(G1);
        mList.add(G2);
        mList.add(G3);
        mList.add(G4);

        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        });

    }
    Fragment G1, G2, G3,G4;

    /**
     * A missing or false flag means first launch: it is set to true with a synchronous commit and
     * true is returned, so every later call returns false.
     */
    private boolean isFirst() {
        boolean isFirst = false;
        SharedPreferences preferences = getSharedPreferences("brinovan", MODE_PRIVATE);
        if (!preferences.getBoolean("IS_FIRST", false)) {
            isFirst = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("IS_FIRST", true);
            editor.commit();
        }
        return isFirst;
    }

    /**
     * The View parameter is unused; it opens LoginActivity and finishes, so Back does not return
     * to the guide.
     */
    public void toLogin(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
