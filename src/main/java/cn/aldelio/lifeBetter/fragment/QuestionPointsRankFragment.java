/*
 * Shows a ten-cell leaderboard in a GridView, filled from four parallel string lists (rank,
 * nickname, avatar URL, points) read by position. The lists come from the fragment arguments in
 * onCreateView, or start empty when there are no arguments, and resetRank later swaps them and
 * asks the adapter to redraw. The adapter always reports ten cells whatever the list sizes. Each
 * field of a cell falls back to "--" (or to no image) when its list is shorter than the position,
 * so lists of different lengths still fill the grid.
 */
package cn.aldelio.lifeBetter.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;

import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class QuestionPointsRankFragment extends BaseFragment{

	/**
	 * Created in onCreateView, so resetRank only works once the view has been built.
	 */
	MyAdapter adapter;
	ArrayList<String> ranks;
	ArrayList<String> nicknames;
	ArrayList<String> headimgs;
	ArrayList<String> points;
	View mainView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mainView = inflater.inflate(R.layout.fragment_question_points_rank, container, false);

		//初始化view
		Bundle bundle = getArguments();// 从activity传过来的Bundle
		if(bundle != null){
			ranks = bundle.getStringArrayList("ranks");
	        nicknames = bundle.getStringArrayList("nickname");
	        headimgs = bundle.getStringArrayList("headimg");
	        points = bundle.getStringArrayList("points");
		}else{
			ranks = new ArrayList<String>();
	        nicknames = new ArrayList<String>();
	        headimgs = new ArrayList<String>();
	        points = new ArrayList<String>();
		}

		GridView gv = (GridView) mainView.findViewById(R.id.list);
		// A transparent selector keeps touched cells from being highlighted.
		gv.setSelector(new ColorDrawable(0));
		adapter = new MyAdapter(getActivity());
		gv.setAdapter(adapter);

		return mainView;
	}

	/**
	 * Stores the given lists by reference and redraws, so the next getView reads exactly these
	 * objects; it depends on adapter, which exists only after onCreateView.
	 */
	public void resetRank(ArrayList<String> ranks, ArrayList<String> nicknames, ArrayList<String> headimgs, ArrayList<String> points) {
		this.ranks = ranks;
        this.nicknames = nicknames;
        this.headimgs = headimgs;
        this.points = points;
        adapter.notifyDataSetChanged();
	}

	public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private JSONArray pData;

        public MyAdapter(Context context){
        	mInflater = LayoutInflater.from(context);
        }
        /**
         * Fixed at ten, so positions past the data show placeholders instead of shrinking the
         * grid.
         */
        public int getCount(){
        	return 10;
        }

        public Object getItem(int position){
            return null;
        }

        public long getItemId(int position){
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder = null;
            // A recycled cell carries its ViewHolder as tag, so the four findViewById lookups run
            // only once per inflated cell.
            if(convertView == null){
            	holder = new ViewHolder();
            	convertView = mInflater.inflate(R.layout.cell_question_points_rank, null);
            	holder.rank = (TextView) convertView.findViewById(R.id.rank);
            	holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            	holder.points = (TextView) convertView.findViewById(R.id.points);
            	holder.headimg = (ImageView) convertView.findViewById(R.id.headimg);
            	convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }

            if(ranks.size() > position){
            	String rank = "";
            	// The rank string is parsed as an integer; 1, 2 and 3 get their own titles, and
            	// any other number n is shown as 第n名, e.g. "7" becomes 第7名.
            	switch (Integer.parseInt(ranks.get(position))) {
					case 1:
						rank = "状元";
						break;
					case 2:
						rank = "榜眼";
						break;
					case 3:
						rank = "探花";
						break;
					default:
						rank = "第"+ranks.get(position)+"名";
						break;
				}
            	holder.rank.setText(rank);
            }else{
            	holder.rank.setText("--");
            }
            if(nicknames.size() > position){
            	holder.nickname.setText(nicknames.get(position));
            }else{
            	holder.nickname.setText("--");
            }
            if(points.size() > position){
            	holder.points.setText(points.get(position)+"分");
            }else{
            	holder.points.setText("--");
            }
            if(headimgs.size() > position){
            	DisplayTool.loadRoundImage(getActivity(), headimgs.get(position), holder.headimg);
            }else{
            	// Cleared explicitly, since a recycled cell would otherwise keep the avatar of the
            	// row it showed before.
            	holder.headimg.setImageDrawable(null);
            }

            //设置图像区域宽高
            MyUtils.setViewWH(holder.headimg, 0.05f, 0.05f);

            return convertView;
       }
	}

    /**
     * Holds a cell's child views so that getView can reuse them through the view tag.
     */
    public final class ViewHolder {
        public TextView rank;
        public ImageView headimg;
        public TextView nickname;
        public TextView points;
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
