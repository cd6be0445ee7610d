/*
 * Shows one poet's profile, photo and poem list inside PoetryStudyActivity, with the poem being
 * studied highlighted. onCreate takes the poet, the current poetry and a copy of the poet's poem
 * list from the activity; onCreateView fills the text fields, starts the photo load and binds the
 * list adapter to that copy. Tapping a different poem passes it to the activity's updateData. When
 * the visibility hint changes, the fragment rereads the activity's current poetry and moves the
 * highlight if its id differs.
 */
package com.soldador.lovepoetry.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.activity.PoetryStudyActivity;
import com.soldador.lovepoetry.adapter.PoetPoetryFMAdapter;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.image.NetImageUtils;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.ArrayList;

public class FragmentPoetDetails extends NetworkFragment {
	private static final String TAG = "FragmentPoetDetails";
	private Poet mPoet;
	private Poetry mPoetry;
	private ArrayList<Poetry> mPoetPoetryList;
	private ListView mLvPoetry;
	private ImageView mIvPoetPhoto;
	private TextView mTVname, mTVage, mTVpoetNamed, mTVnickName, mTVcallName, mTVdictum;
	private PoetPoetryFMAdapter<Poetry> poetryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.loge(TAG, "onCreate..  =");
		mPoet = ((PoetryStudyActivity) getActivity()).getPoet();
		// A separate list holding the activity's items, so adding to or removing from the
		// activity's list later does not change what this adapter shows.
		mPoetPoetryList = new ArrayList<Poetry>();
		if (getActivity() != null) {
			mPoetPoetryList.addAll(((PoetryStudyActivity) getActivity()).getPoetPoetryList());
			mPoetry = ((PoetryStudyActivity) getActivity()).getPoetry();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.loge(TAG, "onCreateView..");
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_poet_details, container, false);
		mLvPoetry = (ListView) rootView.findViewById(R.id.lv_poet_poetry);
		mIvPoetPhoto = (ImageView) rootView.findViewById(R.id.iv_poet_photo);
		mTVname = (TextView) rootView.findViewById(R.id.tv_name);
		mTVage = (TextView) rootView.findViewById(R.id.tv_age);
		mTVpoetNamed = (TextView) rootView.findViewById(R.id.tv_poet_named);
		mTVnickName = (TextView) rootView.findViewById(R.id.tv_poet_nickname);
		mTVcallName = (TextView) rootView.findViewById(R.id.tv_poet_callname);
		mTVdictum = (TextView) rootView.findViewById(R.id.tv_poet_dictum);
		setText();
		// Loads the poet's card image into the photo view, with pic_defalt as the placeholder and
		// as the drawable passed to the callback.
		NetImageUtils.setThumbnailImage(
				getActivity().getApplicationContext(), mPoet.card, mIvPoetPhoto,
				getImageCallback(mIvPoetPhoto, R.drawable.pic_defalt), true, R.drawable.pic_defalt, NetImageUtils.OPTION_NORMAL);
		poetryAdapter = new PoetPoetryFMAdapter<Poetry>(
				getActivity().getApplicationContext(), mPoetPoetryList);
		mLvPoetry.setAdapter(poetryAdapter);
		// Highlights the poem currently being studied, matched by poetryId.
		poetryAdapter.setmSelectedPoetryId(mPoetry.poetryId);
		mLvPoetry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes mPoetPoetryList, the same list the adapter shows.
				Poetry clickPoetry = mPoetPoetryList.get(position);
				// Tapping the poem already shown does nothing; only a different poetryId is handed
				// to the activity.
				if (mPoetry.poetryId != clickPoetry.poetryId) {
					((PoetryStudyActivity) getActivity())
							.updateData(clickPoetry);
				}

			}
		});
		return rootView;
	}

	private void setText() {
		mTVname.setText(mPoet.poetName);
		// The life span is wrapped in parentheses, e.g. "701-762" becomes "(701-762)".
		mTVage.setText("(" + mPoet.birth2death + ")");
		mTVpoetNamed.setText(mPoet.extra);
		mTVnickName.setText(mPoet.call);
		mTVcallName.setText(mPoet.nickname);
		mTVdictum.setText(mPoet.rhesis);
	}

	/**
	 * Joins the lines of mPoetry.content in pairs: [a, b, c, d, e] gives ["ab", "cd"], since even
	 * indexes are held in before and each odd index appends to it; a trailing unpaired line is
	 * dropped.
	 */
	private ArrayList<String> formatSentence(ArrayList<String> poetryContent) {
		String before = "";
		ArrayList<String> sentenceList = new ArrayList<String>();
		ArrayList<String> tempList = mPoetry.content;
		int size = tempList.size();
		for (int i = 0; i < size; i++) {
			if (i % 2 == 0) {
				before = tempList.get(i);
			} else {
				sentenceList.add(before + tempList.get(i));
			}
		}
		return sentenceList;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		DebugLog.loge(TAG, TAG + " Destroy...");
	}

	@Override
	public void onResume() {
		DebugLog.loge(TAG, "onResume..  =");
		super.onResume();
	}

	private NetImageUtils.ImageCallback getImageCallback(final ImageView imageView, final int resId) {
		return new NetImageUtils.ImageCallback() {
			public void loadImage(Bitmap bitmap, String imagePath) {
				// The bitmap is applied only when its path equals the view's current tag, so a
				// result for another path leaves the view unchanged.
				if (imagePath.equals(imageView.getTag().toString())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before onCreate has run, so nothing is done until both the activity
		// and mPoetry are available.
		if (getActivity() != null && mPoetry != null) {
			Poetry parentPoetry = ((PoetryStudyActivity) getActivity()).getPoetry();
			DebugLog.loge(TAG, "setUserVisibleHint..parentaPoetry.poetryId=" + parentPoetry.poetryId + "....mPoetry.poetryId=" + mPoetry.poetryId);
			// Only a change of poetryId updates the highlight and refreshes the list; the same
			// poem leaves it as it is.
			if (parentPoetry.poetryId != mPoetry.poetryId) {
				mPoetry = parentPoetry;
				poetryAdapter.setmSelectedPoetryId(mPoetry.poetryId);
				if (poetryAdapter == null) {
					poetryAdapter = new PoetPoetryFMAdapter<Poetry>(
							getActivity().getApplicationContext(), mPoetPoetryList);
				} else {
					poetryAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
