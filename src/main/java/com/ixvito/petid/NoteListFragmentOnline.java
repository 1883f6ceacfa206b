/*
 * Loads a pet's notes from the network each time the fragment resumes and shows those of one type
 * in a list. setPetId and setMode must be called before the first resume, since onResume passes
 * the pet id and type to LoadNoteListTask along with the user id, and the success callback filters
 * by mode. These three values are saved and restored when the fragment is recreated. The list's
 * adapter reports deletes back here, and a successful delete reloads the list by calling onResume
 * again.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvito.petid.json.JSONViewNoteResult;
import com.ixvito.petid.nettask.LoadNoteListTask;

import java.util.Vector;

public class NoteListFragmentOnline extends Fragment implements LoadNoteListTask.LoadNoteListCallBack,NoteListAdapter.AdapterNoteListDeleteCallBack{

	Activity mRootActivity = getActivity();
	View mRootView;
	boolean notSelectImage;
	Dialog mDialog;

	private String mPetId;
	private String mPetType;
	private String mMode;
	/**
	 * Kept so a running load can be cancelled on stop or before a new one starts.
	 */
	LoadNoteListTask loadNoteListTask;
	
	public NoteListFragmentOnline(){
		
	}
	
	public void setMode(String mMode){
		this.mMode = mMode;
	}
	public void setPetId(String petId,String petType){
		this.mPetId=petId;
		this.mPetType=petType;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A load still running, e.g. when a delete reloads the list, is cancelled first.
		if(loadNoteListTask!=null) loadNoteListTask.cancel(true);
		
		loadNoteListTask = new LoadNoteListTask(getActivity(),this);
		loadNoteListTask.execute(MyApplication.getUserId(getActivity()),mPetId,mPetType);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Cancels the load so its callback does not try to fill the list after the fragment has
		// stopped.
		if(loadNoteListTask!=null) loadNoteListTask.cancel(true);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
  	
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View rootView = inflater.inflate(
					R.layout.fragment_notelist, container, false);
			mRootView = rootView;

			// Restores what setPetId and setMode set, since a recreated fragment has only its
			// saved state; a missing mode becomes an empty string.
			if (savedInstanceState != null) {
				mPetId = savedInstanceState.getString("petid");
				mPetType = savedInstanceState.getString("pettype");
				mMode = savedInstanceState.getString("mode","");
			}
			
		    return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		Log.v("SAVED INSTANCE STATE","CALLED");
		super.onSaveInstanceState(outState);
	    outState.putString("petid",mPetId);
	    outState.putString("pettype", mPetType);
	    outState.putString("mode", mMode);
	    
	    
	}
	
	//NoteListCallBack
	public void onLoadNoteListSuccess(JSONViewNoteResult NoteListResult)
	{
		// Only notes whose type equals mMode are kept; e.g. three notes of which one matches give
		// a list of one row.
		Vector<NoteData> vectorNote = new Vector<NoteData>();
		// When the result has no data array, the list keeps whatever adapter it had before.
		if(NoteListResult.data!=null){
			for(int i=0;i<NoteListResult.data.length;i++)
			{
				if(NoteListResult.data[i].getType().equals(mMode)){
					NoteData noteData = new NoteData();
					noteData.id=NoteListResult.data[i].getNoteid();
					noteData.petID=mPetId;
					noteData.petType=mPetType;
					noteData.subject=NoteListResult.data[i].getTitle();
					noteData.message=NoteListResult.data[i].getNote();
					noteData.createdDate=NoteListResult.data[i].getCreatedate();
					noteData.lastUpdate=NoteListResult.data[i].getLastupdate();
					vectorNote.add(noteData);
				}
			}
			
			// A limit of 0 shows every matching note, and the buttons are shown so rows can be
			// edited and deleted.
			NoteListAdapter adapter = new NoteListAdapter(getActivity(),vectorNote,mPetId,0,true,mMode,this);
			
			ListView mListView=((ListView)mRootView.findViewById(R.id.listView1));
			mListView.setAdapter(adapter);
		}
	}
	public void onLoadNoteListError()
	{
		
	}

	@Override
	public void startDelete() {
		// Any earlier progress dialog is dismissed first so only one stays on screen.
		if(mDialog!=null){
			mDialog.dismiss();
		}
		mDialog = ProgressDialog.show(getActivity(),getString(R.string.loading),"");
	}

	@Override
	public void deleteSuccess() {
		if(mDialog!=null){mDialog.dismiss();}
		Toast.makeText(getActivity(),getString(R.string.completed),Toast.LENGTH_SHORT).show();
		// Reruns onResume to cancel any running load and fetch the list again, so the deleted note
		// disappears.
		onResume();
	}

	@Override
	public void deleteFailed() {
		if(mDialog!=null){mDialog.dismiss();}
		// On failure the list is left as it was.
		Toast.makeText(getActivity(),getString(R.string.try_again_later),Toast.LENGTH_SHORT).show();
	}
	
}
