/*
 * Lets a logged-in user enrol pets in one of two clubs, ids "2" and "3", after a password check.
 * The fragment first loads the user's pet list. A button press asks for a password, and a
 * successful check walks the list one pet at a time through chained network callbacks, collecting
 * each eligible pet that is not yet in the club with a display name. It then shows a multi-choice
 * dialog and sends one apply request per chosen pet, each started from the previous request's
 * success callback. The shared cursor mPetIndex drives both walks, so each phase resets it to 0
 * before starting.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvito.petid.json.JSONPetDataResult;
import com.ixvito.petid.json.JSONPetListData;
import com.ixvito.petid.nettask.ApplyClubTask;
import com.ixvito.petid.nettask.CheckPasswordTask;
import com.ixvito.petid.nettask.GetClubListfromPetTask;
import com.ixvito.petid.nettask.LoadPetDataTask;
import com.ixvito.petid.nettask.LoadPetListTask;

import java.util.Vector;

public class PetClubFragmentOnline extends Fragment implements ApplyClubTask.ApplyClubListener, GetClubListfromPetTask.GetClubListfromPetTaskListener, LoadPetListTask.LoadPetListCallBack, CheckPasswordTask.CheckPasswordTaskListener, LoadPetDataTask.LoadPetDataCallBack {

    Activity mRootActivity = getActivity();
    View mRootView;
    boolean notSelectImage;
    PetClubFragmentOnline mFragment = this;
    /**
     * Cursor shared by the eligibility walk (into mPetList) and the apply walk (into
     * mPetGoingtoApply); it is advanced before each async call, so callbacks read the current pet
     * at mPetIndex-1.
     */
    private int mPetIndex;
    ProgressDialog mProgressDialog;
    /**
     * Set by onLoadPetListSuccess; stays null if the load failed or has not finished, which makes
     * checkWhichPetsGoingtoShowinList show a toast instead of walking.
     */
    private JSONPetListData[] mPetList;
    GridView gridView; 
    /**
     * Row labels for the selection dialog, rebuilt on each successful password check; entry n
     * labels mPetAvailableforApply element n.
     */
    ArrayAdapter<String> arrayNameAdapter;
    /**
     * Club id ("2" or "3") chosen by the last button press, reused by the type check, the
     * membership check and every apply request.
     */
    String mClubtoApply;
    LoadListData[] data;
    /**
     * Pets found eligible and not yet in the club, in the same order as the labels in
     * arrayNameAdapter, so a list position indexes both.
     */
    private Vector<JSONPetListData> mPetAvailableforApply = new Vector<JSONPetListData>();
    /**
     * Pets ticked in the selection dialog; applyClub sends one request per element in order.
     */
    private Vector<JSONPetListData> mPetGoingtoApply = new Vector<JSONPetListData>();
    
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onResume(){
    	super.onResume();
    }
    
    public PetClubFragmentOnline()
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        mRootView = inflater.inflate(R.layout.fragment_petclub, container, false);
        Button buttonApply = (Button) mRootView.findViewById(R.id.buttonApply);
        Button buttonApplyBunnyArmy = (Button) mRootView.findViewById(R.id.buttonbunnyarmyapply);
        
        buttonApply.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		
        		mPetAvailableforApply.removeAllElements();
        		// Club id for this button; the password check below sends the same literal.
        		mClubtoApply = "2";
        		if(MyApplication.isLoggedin(mFragment.getActivity()))
        		{
		        	mPetGoingtoApply.removeAllElements();	
		        	mPetAvailableforApply.removeAllElements();
		        	// Resets the shared cursor so a new round starts from the first pet.
		        	mPetIndex = 0;
		        	AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
		        	builder.setTitle(getString(R.string.input_password));
		
		        	// Set up the input
		        	final EditText input = new EditText(mFragment.getActivity());
		        	// Specify the type of input expected; this, for example, sets the input as a password, and will mask the text
		        	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        	builder.setView(input);
		
		        	// Set up the buttons
		        	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { 
		        	    @Override
		        	    public void onClick(DialogInterface dialog, int which) {
		        	    	// Closes any earlier progress dialog before a new one replaces the
		        	    	// reference, so none is left on screen.
		        	    	if(mProgressDialog!=null){
		        	    		mProgressDialog.cancel();
		        	    	}
		        	    	mProgressDialog = ProgressDialog.show(mFragment.getActivity(), getString(R.string.loading), "");
		        			CheckPasswordTask checkPass = new CheckPasswordTask(mFragment.getActivity(), mFragment);
		        			// Sends the club id and the typed password; the result arrives in one
		        			// of the onCheckPassword callbacks.
		        			checkPass.execute("2",input.getText().toString());
		        	    }
		        	});
		        	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		        	    @Override
		        	    public void onClick(DialogInterface dialog, int which) {
		        	        dialog.cancel();
		        	    }
		        	});
		
		        	builder.show();
        		}else{
        			// Without a login the password flow is not offered; the dialog only offers to
        			// open the login screen.
        			Toast.makeText(mFragment.getActivity(), getString(R.string.onlyuse_after_facebook),Toast.LENGTH_LONG).show();
	                AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
	                builder.setTitle(getString(R.string.onlyuse_after_facebook));
	                builder.setPositiveButton(getString(R.string.go_to_login), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                        Intent welcome = new Intent(mFragment.getActivity(), Welcome.class);
	                        startActivity(welcome);
	                    }
	                });
	                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                    }
	                });
	
	                builder.show();
        		}
        	}
        });
        
        buttonApplyBunnyArmy.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		
        		mPetAvailableforApply.removeAllElements();
        		// Same flow as the first button, but for club "3".
        		mClubtoApply = "3";
        		if(MyApplication.isLoggedin(mFragment.getActivity()))
        		{
		        	mPetGoingtoApply.removeAllElements();	
		        	mPetAvailableforApply.removeAllElements();
		        	mPetIndex = 0;
		        	AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
		        	builder.setTitle(getString(R.string.input_password));
		
		        	// Set up the input
		        	final EditText input = new EditText(mFragment.getActivity());
		        	// Specify the type of input expected; this, for example, sets the input as a password, and will mask the text
		        	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        	builder.setView(input);
		
		        	// Set up the buttons
		        	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { 
		        	    @Override
		        	    public void onClick(DialogInterface dialog, int which) {
		        	    	if(mProgressDialog!=null){
		        	    		mProgressDialog.cancel();
		        	    	}
		        	    	mProgressDialog = ProgressDialog.show(mFragment.getActivity(), getString(R.string.loading), "");
		        			CheckPasswordTask checkPass = new CheckPasswordTask(mFragment.getActivity(), mFragment);
		        			checkPass.execute("3",input.getText().toString());
		        	    }
		        	});
		        	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		        	    @Override
		        	    public void onClick(DialogInterface dialog, int which) {
		        	        dialog.cancel();
		        	    }
		        	});
		
		        	builder.show();
        		}else{
        			Toast.makeText(mFragment.getActivity(), getString(R.string.onlyuse_after_facebook),Toast.LENGTH_LONG).show();
	                AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
	                builder.setTitle(getString(R.string.onlyuse_after_facebook));
	                builder.setPositiveButton(getString(R.string.go_to_login), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                        Intent welcome = new Intent(mFragment.getActivity(), Welcome.class);
	                        startActivity(welcome);
	                    }
	                });
	                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                    }
	                });
	
	                builder.show();
        		}
        	}
        });
        // The pet list is fetched only for a logged-in user; otherwise mPetList stays null.
        if(MyApplication.isLoggedin(mFragment.getActivity())){
        	if(mProgressDialog!=null){
        		mProgressDialog.cancel();
        	}
        	mProgressDialog = ProgressDialog.show(mFragment.getActivity(), getResources().getString(R.string.loading), "",true);
        	LoadPetListTask loadPetListTask = new LoadPetListTask(mFragment.getActivity(), mFragment);
        	loadPetListTask.execute(MyApplication.getUserId(mFragment.getActivity()));   
        }
        	

        return mRootView;
    }

    /**
     * Sends the request for the pet at mPetIndex, or, once every selected pet is done, closes the
     * progress dialog and reports success; onApplyClubSuccess calls it again, so the requests run
     * one after another.
     */
    private void applyClub(String clubID){
    	if(mPetIndex < mPetGoingtoApply.size()){
    		// Integer percent of pets already sent, e.g. index 1 of 4 selected shows "...25%".
    		mProgressDialog.setMessage("..."+((mPetIndex*100)/mPetGoingtoApply.size())+"%");
    		ApplyClubTask apply = new ApplyClubTask(getActivity(), this);
    		apply.execute(clubID, mPetGoingtoApply.get(mPetIndex).getPetid(), mPetGoingtoApply.get(mPetIndex).getPettype());
    		// Advanced after the request starts, so the next success callback moves on to the
    		// following pet.
    		mPetIndex++;
    	}else{
    		if(mProgressDialog!=null){
        		mProgressDialog.cancel();
        	}
    		Toast.makeText(getActivity(),getResources().getString(R.string.apply_success),Toast.LENGTH_LONG).show();
    	}
    }

	@Override
	public void onApplyClubSuccess() {
		applyClub(mClubtoApply);
	}

	@Override
	public void onApplyClubError() {
		if(mProgressDialog!=null){
    		mProgressDialog.cancel();
    	}
		Toast.makeText(getActivity(),getResources().getString(R.string.try_again_later),Toast.LENGTH_SHORT).show();
	}
	
    private void checkWhichPetsGoingtoShowinList(){
    	if(mPetList != null){
        	mPetIndex = 0;
        	checkNextPet();	
    	}else{
    		Toast.makeText(mFragment.getActivity(),getResources().getString(R.string.at_least_1),Toast.LENGTH_LONG).show();
    	}	    		
	
    }
    
    /**
     * Returns true only when the club id is "2" or "3" and the pet's type is "RB", ignoring case.
     */
    private boolean checkPetisCorrectType(String clubid, int index){
   		if(( (clubid.equals("2") && mPetList[index].getPettype().equalsIgnoreCase("RB")) || (clubid.equals("3") && mPetList[index].getPettype().equalsIgnoreCase("RB"))) )
    		return true;
    	else
    		return false;
    }
    
    /**
     * Walks mPetList from mPetIndex: a pet that passes the type check triggers a membership lookup
     * whose callback resumes the walk, while others are skipped by recursing straight away. Past
     * the last pet it shows the selection dialog.
     */
    private void checkNextPet(){
    	if(mPetIndex < mPetList.length){
    		
    		// Integer percent of pets examined, e.g. index 2 of 5 shows "40%".
    		mProgressDialog.setMessage(((mPetIndex*100)/mPetList.length)+"%");
    		
    		if(checkPetisCorrectType(mClubtoApply, mPetIndex)){
    			// The index is saved before advancing because the callbacks read the pet back as
    			// mPetList[mPetIndex-1].
    			int i = mPetIndex; 
        		mPetIndex++;
        		GetClubListfromPetTask getClubListfromPetTask = new GetClubListfromPetTask(mFragment.getActivity(), this);
        		getClubListfromPetTask.execute(mPetList[i].getPettype(), mPetList[i].getPetid());	
        	}	
        	else{
        		// Non-matching pets recurse synchronously, so a long run of them deepens the call
        		// stack by one frame each.
        		mPetIndex++;
        		checkNextPet();
        	}
    	}
    	else{
    		if(mProgressDialog!=null){
        		mProgressDialog.cancel();
        	}
        	
    		// Clears picks from any earlier dialog so only this dialog's ticks are applied.
    		mPetGoingtoApply.removeAllElements();	
	    	AlertDialog dialog = new AlertDialog.Builder(getActivity())
	            .setTitle(getResources().getString(R.string.select_pet_to_apply))
	            .setAdapter(arrayNameAdapter, null)
	            .setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // With nothing ticked the button does nothing but close the dialog.
	                    if(mPetGoingtoApply.size() > 0){
	                    		mPetIndex = 0;
	                    		if(mProgressDialog!=null){
	                    		mProgressDialog.cancel();
	                    	}
	                    	mProgressDialog = ProgressDialog.show(mFragment.getActivity(), getResources().getString(R.string.loading), "0%");
	                    	applyClub(mClubtoApply);
	                    	dialog.dismiss();
	                    	
	                    }
	                }
	            })
	            .setNegativeButton(getResources().getString(android.R.string.cancel), null)
	            .create();
	    
	    	dialog.getListView().setItemsCanFocus(false);
	    	// Multiple choice lets each row toggle its own checked state on tap.
	    	dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    	dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {          
	                CheckedTextView cb = (CheckedTextView) view ;
	                // The row's checked state has already been toggled when this runs, so checked
	                // means it was just ticked.
	                if (cb.isChecked()){
	                	mPetGoingtoApply.add(mPetAvailableforApply.get(position));
	
	                }else{
	                	// Vector.remove(Object) drops the first element equal to this pet.
	                	mPetGoingtoApply.remove(mPetAvailableforApply.get(position));
	                }
	            }
	        });
	
		    dialog.show();
    	}
    	
    }
    
    private void addPettoApplyList(JSONPetListData petData){
    	mPetAvailableforApply.add(petData);   
    }
    
	@Override
	public void onGetClubListfromPetSuccess(
			com.ixvito.petid.json.JSONPetClubList result) {
		// A pet whose club list contains the current club id is skipped; a null list or no match
		// marks it eligible and fetches its name.
		if(result.data!=null){
        	for(int i = 0 ;i < result.data.length; i++){
        		if(result.data[i].clubid.equals(mClubtoApply)){
        			checkNextPet();
        			return;
        		}
        	}
        	// mPetIndex was advanced before the lookup, so the pet just checked is at mPetIndex-1.
        	addPettoApplyList(mPetList[mPetIndex-1]);
        	getPetName();
        }else{
        	addPettoApplyList(mPetList[mPetIndex-1]);
        	getPetName();	
        }
	}
	
	/**
	 * Loads details for the pet just added to the eligible list; onLoadSuccess or onLoadError adds
	 * its label and resumes the walk.
	 */
	private void getPetName(){

		LoadPetDataTask loadPetDataTask = new LoadPetDataTask(getActivity(), this);
        loadPetDataTask.execute(mPetList[mPetIndex-1].getPetid(), mPetList[mPetIndex-1].getPettype());
	}
	
	@Override
	public void onLoadSuccess(JSONPetDataResult result, String petType) {
			// The label is built from the first record as "thai name(english name)".
			arrayNameAdapter.add(result.data[0].getName_th()+"("+result.data[0].getName_en()+")");
			checkNextPet();
	}

	@Override
	public void onLoadError() {
		// Adds a placeholder so label positions stay aligned with mPetAvailableforApply even when
		// the name load fails.
		arrayNameAdapter.add("Unknown");
		checkNextPet();
	}

	@Override
	public void onGetClubListfromPetError() {
		 // A failed membership lookup leaves the pet out of the eligible list and moves on.
		 checkNextPet();	
	}

	@Override
	public void onLoadPetListSuccess(
			com.ixvito.petid.json.JSONPetListResult result) {
		mProgressDialog.cancel();
		mPetList = result.data;
	}

	@Override
	public void onLoadPetListError() {
		mProgressDialog.cancel();
	}

	@Override
	public void onCheckPasswordTaskSuccess() {
		
		if(mProgressDialog!=null){
    		mProgressDialog.cancel();
    	}
		// A fresh adapter drops labels from any earlier round.
		arrayNameAdapter = new ArrayAdapter<String>(mFragment.getActivity(), android.R.layout.select_dialog_multichoice);
    	mProgressDialog = ProgressDialog.show(mFragment.getActivity(),  getResources().getString(R.string.check_data), "0%");
    	// Starts the eligibility walk; the progress dialog created just above is updated by
    	// checkNextPet and closed when it ends.
    	checkWhichPetsGoingtoShowinList();			
	}

	@Override
	public void onCheckPasswordTaskError() {
		if(mProgressDialog!=null){
    		mProgressDialog.cancel();
    	}
		Toast.makeText(mFragment.getActivity(), getResources().getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCheckPasswordTaskWrongPassword() {
		if(mProgressDialog!=null){
    		mProgressDialog.cancel();
    	}
		Toast.makeText(mFragment.getActivity(), getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
	}
	

}
