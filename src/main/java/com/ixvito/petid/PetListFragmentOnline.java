/*
 * Shows the user's pets in a grid, fetched from the server each time the fragment resumes, and
 * opens a detail screen when a cell is tapped. onResume shows a progress dialog and runs
 * LoadPetDataListTask for the stored user id. onLoadListSuccess turns each returned record into a
 * LoadListData, binds the array to the grid through LoadListAdapter, and passes the tapped item's
 * id and pet type on. When a pet list arrives through onLoadPetListSuccess, pets are fetched one
 * at a time: each LoadPetDataTask callback advances mIndexLoadedPet and calls loadNextPet, so only
 * one request is in flight, and the grid is built once the index passes the end.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvito.petid.json.JSONPetDataListResult;
import com.ixvito.petid.json.JSONPetDataResult;
import com.ixvito.petid.json.JSONPetListResult;
import com.ixvito.petid.nettask.LoadPetDataListTask;
import com.ixvito.petid.nettask.LoadPetDataTask;
import com.ixvito.petid.nettask.LoadPetListTask;

import java.util.Vector;

public class PetListFragmentOnline extends Fragment implements LoadPetListTask.LoadPetListCallBack,
		LoadPetDataTask.LoadPetDataCallBack, LoadPetDataListTask.LoadPetDataListCallBack {
	/**
	 * Position in mJSONLoadListResult.data of the pet whose detail request is next or in flight;
	 * success and error both advance it, so a failed pet is skipped instead of stalling the chain.
	 */
	private int mIndexLoadedPet;
	private JSONPetListResult mJSONLoadListResult;
	private LoadPetListTask mLoadPetListTask;
	/**
	 * Rows collected for the grid; each load starts a new vector, so a reload never duplicates
	 * cells.
	 */
	private Vector<LoadListData> mVectorLoadListData;
	private final int SELECT_PHOTO = 1;
	private ImageView mImagePet;
	private PetListFragmentOnline mFragment;

	GridView gridView;
	boolean notSelectImage;
	Activity mRootActivity;
	View mRootView;
	ProgressDialog mProgressDialog;

	public PetListFragmentOnline() {

		mRootActivity = this.getActivity();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Without an attached activity there is no context for the dialog or the task, so nothing
		// is loaded on this resume.
		if (this.getActivity() != null) {
			// Any earlier dialog is closed first so that a second resume before a load ends leaves
			// only one on screen.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(this.getActivity(), "Loading",
					"");
			LoadPetDataListTask loadPetDataListTask = new LoadPetDataListTask(this.getActivity(), this);
			loadPetDataListTask.execute(MyApplication.getUserId(this.getActivity()));
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The dialog goes with the screen; the next resume shows a new one and loads again.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		mFragment = this;
		View rootView = inflater.inflate(R.layout.saved_list, container, false);
		mRootView = rootView;
		gridView = (GridView) rootView.findViewById(R.id.gridView1);
		return rootView;
	}

	@Override
	public void onLoadPetListSuccess(JSONPetListResult result) {
		mJSONLoadListResult = result;
		// A missing or empty list makes no per-pet requests; the grid keeps its current adapter
		// and only the dialog closes.
		if (result.data != null && result.data.length > 0) {

			mVectorLoadListData = new Vector<LoadListData>();
			mIndexLoadedPet = 0;
			loadNextPet();
		}else {
			if (mProgressDialog!=null)
				mProgressDialog.dismiss();
		}

	}

	@Override
	public void onLoadPetListError() {
		if (mProgressDialog!=null)
			mProgressDialog.dismiss();
	}

	private void loadNextPet() {
		// For example, with 3 pets, requests go out for indexes 0, 1 and 2, and at index 3 the
		// else branch builds the grid from however many rows succeeded.
		if (mIndexLoadedPet < mJSONLoadListResult.data.length) {
			LoadPetDataTask loadPetDataTask = new LoadPetDataTask(this.getActivity(),
					this);
			loadPetDataTask.execute(mJSONLoadListResult.data[mIndexLoadedPet]
					.getPetid(), mJSONLoadListResult.data[mIndexLoadedPet]
					.getPettype());

		} else {
			// The array is final so the click listener can index it with the same positions the
			// adapter shows.
			final LoadListData[] data =
					mVectorLoadListData
							.toArray(new LoadListData[mVectorLoadListData.size()]);
			// The chain can finish after the fragment is detached; then the grid is left alone but
			// the dialog below is still dismissed.
			if (getActivity() != null) {

				LoadListAdapter adapter = new LoadListAdapter(getActivity(), data);
				gridView.setAdapter(adapter);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int position, long id) {

						Intent k =
								new Intent(PetListFragmentOnline.this.getActivity(),
										PetDetailNoFragmentActivityOnline.class);
						k.putExtra("id", data[position].id);
						k.putExtra("pettype", data[position].petType);
						PetListFragmentOnline.this.getActivity().startActivity(k);
					}
				});
			}
			if (mProgressDialog!=null)
				mProgressDialog.dismiss();
		}
	}

	@Override
	public void onLoadSuccess(JSONPetDataResult result, String petType) {
		// A null result adds no row but still advances the index below.
		if (result != null) {
			LoadListData data = new LoadListData();
			data.petType = petType;

			// Only the first record in the result becomes a grid cell.
			data.id = result.data[0].getId();
			data.name = result.data[0].getName_th();
			data.nameEng = result.data[0].getName_en();

			data.image = result.data[0].getBitmapImage();

			mVectorLoadListData.add(data);

		}

		mIndexLoadedPet++;
		loadNextPet();

	}

	@Override
	public void onLoadError() {
		mIndexLoadedPet++;
		loadNextPet();

	}

	@Override
	public void onLoadListSuccess(JSONPetDataListResult result) {
		// The dialog is closed before the result is checked, so a null or empty answer still
		// clears it.
		if (mProgressDialog!=null)
			mProgressDialog.dismiss();
		// An empty result leaves the grid showing whatever it had before.
		if (result != null && result.data != null && result.data.length != 0) {

			mVectorLoadListData = new Vector<LoadListData>();

			for (int i = 0; i < result.data.length; i++) {
				LoadListData each = new LoadListData();
				each.address = result.data[i].getAddress();
				each.image = result.data[i].getBitmapImage();
				each.nameEng = result.data[i].getName_en();

				each.name = result.data[i].getName_th();
				each.id = result.data[i].getId();
				each.petType = result.data[i].pettype;

				mVectorLoadListData.add(each);

			}

			final LoadListData[] data =
					mVectorLoadListData
							.toArray(new LoadListData[mVectorLoadListData.size()]);

			LoadListAdapter adapter = new LoadListAdapter(getActivity(), data);
			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long id) {

					Intent k =
							new Intent(PetListFragmentOnline.this.getActivity(),
									PetDetailNoFragmentActivityOnline.class);
					k.putExtra("id", data[position].id);
					k.putExtra("pettype", data[position].petType);
					PetListFragmentOnline.this.getActivity().startActivity(k);
				}
			});

		}

	}

	@Override
	public void onLoadListError() {
		if (mProgressDialog!=null)
			mProgressDialog.dismiss();
	}

}
