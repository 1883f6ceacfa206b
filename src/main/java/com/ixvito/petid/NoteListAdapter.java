/*
 * Shows a list of notes as rows with a subject and last-update text, and handles taps on them. The
 * owner passes in the notes, a row limit and a callback. Tapping a row or its edit button starts
 * EditNoteActivityOnline with the note's fields. The delete button asks for confirmation before
 * running DeleteNoteListTask with the note id. That task reports back through this adapter's
 * DeleteNoteListCallBack methods, which are forwarded unchanged to the owner's callback, so the
 * owner sees the start, success and failure of each delete.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvito.petid.nettask.DeleteNoteListTask;

import java.util.Vector;

public class NoteListAdapter extends BaseAdapter implements DeleteNoteListTask.DeleteNoteListCallBack{
	
	/**
	 * Holds the adapter itself so the nested click listeners, where this names the listener, can
	 * hand the adapter to DeleteNoteListTask as its callback.
	 */
	NoteListAdapter mNoteListAdapter;
	Vector<NoteData> data;
	private LayoutInflater inflater;
	private Activity mActivity;
	/**
	 * Caps the number of rows shown; zero or less means no cap.
	 */
	int mLimitNum;
	/**
	 * When false, the edit and delete buttons are hidden so rows only show text.
	 */
	boolean mShowButton;
	/**
	 * Passed on to the edit screen under the mode key.
	 */
	String mMode;
	private AdapterNoteListDeleteCallBack mNoteListDeleteCallBack;
	/**
	 * Implemented by the list's owner to follow a delete: startDelete is called before the task
	 * runs, and one of the other two methods is called when the task reports back.
	 */
	public interface AdapterNoteListDeleteCallBack{
		public void startDelete();
		public void deleteSuccess();
		public void deleteFailed();
	}
	public NoteListAdapter
	(Activity mRootActivity,
			Vector<NoteData> data,
			String petId,
			int limitNumber,
			boolean showButton,
			String mode,
			AdapterNoteListDeleteCallBack adapterCallback){

		mActivity=mRootActivity;
		mNoteListAdapter=this;
		mNoteListDeleteCallBack=adapterCallback;
		this.data=data;
		inflater = (LayoutInflater)mActivity.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		mLimitNum=limitNumber;
		mShowButton=showButton;
		mMode=mode;
		
	}
	
	/**
	 * Returns the list size, cut to mLimitNum when that is positive; e.g. 5 notes with a limit of
	 * 3 give 3, and with a limit of 0 give 5. A null list counts as empty.
	 */
	@Override
	public int getCount() {
		
		if(data!=null){
			if(mLimitNum>0){
				if(data.size()>mLimitNum){
					return mLimitNum;
				}
				else return data.size();
			}
			else return data.size();
		}
		else return 0;
		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View root;
		// A recycled row is reused when given, so the listeners below are set again on every call
		// to bind them to the current note.
		if(convertView==null){
			root = (View)inflater.inflate(R.layout.list_viewnote, null);
		}
		else{
			root=convertView;
		}
		
		// Declared final so the click listeners can read this row's note when they fire later.
		final NoteData note = data.get(position);
		TextView mTitle=((TextView)root.findViewById(R.id.textView1));
		Button mEdit=((Button)root.findViewById(R.id.button1));
		Button mDelete=((Button)root.findViewById(R.id.button2));
		
		TextView mRight=((TextView)root.findViewById(R.id.LastUpdateRight));
		
		// The last-update text is visible either way; only the buttons depend on mShowButton.
		if(!mShowButton){
			mEdit.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			mRight.setVisibility(View.VISIBLE);
		}
		else{
			mRight.setVisibility(View.VISIBLE);
		}
		
		mRight.setText(note.lastUpdate);
		mTitle.setText(note.subject);

		
		// Tapping anywhere on the row does the same as the edit button: it opens the editor with
		// all note fields and the mode, and the result returns to the activity under
		// IS_NOTE_DIRTY.
		root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mActivity,EditNoteActivityOnline.class);
				mIntent.putExtra("petid",note.petID);
				mIntent.putExtra("noteid",note.id);
				mIntent.putExtra("pettype",note.petType);
				mIntent.putExtra("subject",note.subject);
				mIntent.putExtra("message",note.message);
				mIntent.putExtra("date",note.createdDate);
				mIntent.putExtra("mode", mMode);
				mActivity.startActivityForResult(mIntent, PetDetailNoFragmentActivityOnline.IS_NOTE_DIRTY);
				
			}
		});
		
		root.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mActivity,EditNoteActivityOnline.class);
				mIntent.putExtra("petid",note.petID);
				mIntent.putExtra("noteid",note.id);
				mIntent.putExtra("pettype",note.petType);
				mIntent.putExtra("subject",note.subject);
				mIntent.putExtra("message",note.message);
				mIntent.putExtra("date",note.createdDate);
				mIntent.putExtra("mode", mMode);
				mActivity.startActivityForResult(mIntent, PetDetailNoFragmentActivityOnline.IS_NOTE_DIRTY);
			}
		});
		
		root.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
				 
					// set title
					alertDialogBuilder.setTitle(mActivity.getResources().getString(R.string.do_you_want_to_delete));
				 
					// set dialog message
					alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton(mActivity.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								// The owner is told first so it can show progress before the
								// network task starts; the outcome arrives later in
								// onDeleteNoteListSuccess or onDeleteNoteListError.
								mNoteListDeleteCallBack.startDelete();
								DeleteNoteListTask mDelete = new DeleteNoteListTask(mActivity,mNoteListAdapter);
								mDelete.execute(note.id);
								dialog.cancel();
							}
						  })
						.setNegativeButton(mActivity.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
				 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
				 
						// show it
						alertDialog.show();
				}
		});
		
		return root;
	}
	
	
	
	/**
	 * Called by DeleteNoteListTask; the adapter changes none of its own data here and leaves any
	 * reload to the owner.
	 */
	@Override
	public void onDeleteNoteListSuccess(){
		
		mNoteListDeleteCallBack.deleteSuccess();
		
	}
	@Override
	public void onDeleteNoteListError(){
		
		mNoteListDeleteCallBack.deleteFailed();
		
	}
}
