/*
 * Shows the competition screen from the app's layout. Its one wired button opens WebActivity with
 * a help page address and the title 玩法说明. The lifecycle overrides only call through to the
 * superclass. The handler has no cases, so any message sent to it reaches only the base handler.
 */
package cn.aldelio.lifeBetter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torderia.commonUtils.activity.WebActivity;

import com.callarex.ad.R;

import org.json.JSONObject;

public class CompetitionFragment extends BaseFragment {
    /**
     * Message code with no matching case in this fragment's handler.
     */
    protected static final int TIMER_RUN = 2;

    int leftTime = 0;
    boolean isTimeRun = false;
    JSONObject signInResult;

    View mainView = null;
    private final Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(cn.aldelio.KnowledKing.R.layout.fragment_competition, container, false);

        // This id comes from the imported com.callarex.ad R class, while the layout uses the app's R.
        // findViewById returns null if the inflated view holds no such id.
        mainView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // WebActivity receives the page under the extra key "url" and its title under
                // "title".
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://www.quizapp.example/KnowledgeKing/html/raceHelp.html");
                intent.putExtra("title", "玩法说明");
                startActivity(intent);
            }
        });

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
