/*
 * Shows the pet type chooser: seven tiles, each of which asks the host MainActivity to open the
 * input form with a fixed type index. The indexes follow a fixed mapping rather than layout order:
 * rabbit 0, dog 1, cat 2, general 3, rodents 4, bird 5 and special 6. Any code that reads these
 * indexes must change together with them.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

public class PetTypeSelectionFragment extends Fragment{
	LoadListData[] data;
	View mRootView;

	GridView l;
	
	Activity mRootActivity = getActivity();


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	}

	  @Override
	  public void onResume() {
	    super.onResume();
	  }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.selectpettypefragment, container, false);
		mRootView = rootView;
		
		// Each of these ids must exist in the layout, or the listener setup below fails on a null
		// view.
		buttonRabbit = (LinearLayout) rootView.findViewById(R.id.imageButtonRabbit);	
		buttonDog = (LinearLayout) rootView.findViewById(R.id.imageButtonDog);
		buttonCat = (LinearLayout) rootView.findViewById(R.id.imageButtonCat);
		buttonRodent = (LinearLayout) rootView.findViewById(R.id.imageButtonRodents);
		buttonBird = (LinearLayout) rootView.findViewById(R.id.imageButtonbird);
		buttonSpecial = (LinearLayout) rootView.findViewById(R.id.imageButtonspecial);
		buttonGeneral = (LinearLayout) rootView.findViewById(R.id.imageButtonGeneral);

		
		// Captured once per view creation and cast on every click, so the fragment must be hosted
		// by MainActivity.
		final Activity act = getActivity();

		
		buttonRabbit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((MainActivity)act).openInputForm(0);
				}
			});
		buttonDog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((MainActivity)act).openInputForm(1);
					
				}
			});
		buttonCat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)act).openInputForm(2);
			}
		});
		// General takes index 3, between cat and rodents, not the last slot.
		buttonGeneral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)act).openInputForm(3);			}
		});
		buttonRodent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)act).openInputForm(4);
			}
		});
		buttonBird.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)act).openInputForm(5);
			}
		});
		buttonSpecial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)act).openInputForm(6);
			}
		});

		
    	return rootView;
		
	
	}
	boolean notSelectImage;
	private LinearLayout buttonRabbit;
	private LinearLayout buttonDog;
	private LinearLayout buttonCat;
	private LinearLayout buttonRodent;
	private LinearLayout buttonBird;
	private LinearLayout buttonSpecial;
	private LinearLayout buttonGeneral;

	
	
	
}
