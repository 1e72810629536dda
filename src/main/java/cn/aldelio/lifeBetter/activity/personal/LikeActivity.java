package cn.aldelio.lifeBetter.activity.personal;

import android.os.Bundle;
import android.view.View;

import cn.aldelio.KnowledKing.R;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyUtils;

/**
 * The review screen: names the review reward and sends the user to this app's page in the store.
 */
public class LikeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_like);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接跳转至应用市场
                MyUtils.openWebOut(LikeActivity.this, "market://details?id=" + getPackageName());
            }
        });
    }
}
