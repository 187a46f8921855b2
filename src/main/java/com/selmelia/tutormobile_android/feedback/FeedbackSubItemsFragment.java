/*
 * Full-screen popup that lets the user pick feedback options or type free text, then returns the
 * choice as a Bundle through setResult. newInstance packs the tag, option data, title and an
 * earlier result into arguments, and onCreateView reads them back. It builds either a text box or
 * one checkbox row per option and restores earlier picks. Close and save report selectedDesc and
 * selectedValue, which collectSelections rebuilds by walking the rows in the order the options
 * were added.
 */
package com.selmelia.tutormobile_android.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmelia.tutormobile_android.base.BaseAppCompatActivity;
import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.vipabc.vipmobile.R;

public class FeedbackSubItemsFragment extends BaseFullScreenFragment implements
                                                                     View.OnClickListener {

	private String tag = "";
	private String result2 = "";
	private LinearLayout listView;
	private EditText editText;
	private RadioGroup subDescGroup;
	private FeedbackSubDesc desc;
	private String selectedDesc = "";
	private String selectedValue = "";
    Button saveButton;
	
    /**
     * result is a previously chosen value string; onCreateView uses it to restore the typed text
     * or the checked options.
     */
    public static FeedbackSubItemsFragment newInstance(String tag, FeedbackSubDesc desc, String title, String result){
        FeedbackSubItemsFragment frg = new FeedbackSubItemsFragment();

        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putParcelable("data", desc);
        args.putString("title", title);
        args.putString("result", result);

        frg.setArguments(args);

        return frg;
    }

    @Override
	public BaseAppCompatActivity getBaseActivity() {
		FragmentActivity frgA = this.getActivity();
		if (frgA instanceof BaseAppCompatActivity) {
			return (BaseAppCompatActivity) frgA;
		} else {
			return null;
		}
	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = this.getArguments();
		tag = args.getString("tag");
		final String title = args.getString("title");
		desc = (FeedbackSubDesc)args.getParcelable("data");
		result2 = args.getString("result");

		View contentView = inflater.inflate(R.layout.fragment_feedback_sub_items, null);
		TextView titleTextView = (TextView) contentView.findViewById(R.id.title);
		ImageView closeBtn = (ImageView) contentView.findViewById(R.id.closeBtn);
		listView = (LinearLayout) contentView.findViewById(R.id.listView);
		editText = (EditText) contentView.findViewById(R.id.editText);
		saveButton = (Button) contentView.findViewById(R.id.saveBtn);

		showContent(contentView.findViewById(R.id.popupView), R.anim.zoom_in,
				R.anim.zoom_out, false);
		setBackgroundView(contentView.findViewById(R.id.background));
		
		closeBtn.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		saveButton.setEnabled(false);

		if (desc != null && desc.type.equalsIgnoreCase("inputText")) {
			editText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// The first two characters of the stored result are dropped before it is shown, so
			// "ABhello" shows "hello"; a result of two characters or fewer gives an empty box.
			if (result2 != null && result2.length() > 2)
				editText.setText(result2.substring(2));
			else
				editText.setText("");
			saveButton.setEnabled(true);
			titleTextView.setText(getResources().getString(R.string.notFitRequirements));
		} else {
			// Any type other than inputText goes through addCheckBoxes, which builds rows only for
			// the checkBox type.
			titleTextView.setText(getResources().getString(R.string.popupTitle, title));
			addCheckBoxes(inflater, desc, result2);
		}

		return contentView; 
	}

	private void addCheckBoxes(LayoutInflater inflater,	final FeedbackSubDesc desc, String result) {
		/*
		 * Result holds the previously selected values, e.g. "1,2,2C".
		 */
		if (desc.type.equalsIgnoreCase("checkBox")) {
			// Rows are added in the same order as desc.items, which collectSelections relies on
			// when it maps child index i back to items.get(i).
			for (final FeedbackOption item : desc.items) {
				View itemView = inflater.inflate(R.layout.item_checkbox, null);
				CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
				// subDescGroup is overwritten on each pass and ends up pointing at the last row;
				// each listener gets the group of its own row.
				subDescGroup = (RadioGroup) itemView.findViewById(R.id.subDescRG);
				// Matching is by substring. With result "1,2,2C", the option with value "2" is
				// checked, and because "2C" also occurs, its continue button is selected and its
				// group gets a CollapseAnimation.
				if (result != null && result.contains(item.value)) {
					checkBox.setChecked(true);
					if (result.contains(item.value+"C")) {
						subDescGroup.startAnimation(new CollapseAnimation(subDescGroup));
						((RadioButton)itemView.findViewById(R.id.continueBtn)).setChecked(true);
					}
					if (result.contains(item.value+"S")) {
						subDescGroup.startAnimation(new CollapseAnimation(subDescGroup));
						((RadioButton)itemView.findViewById(R.id.solvedBtn)).setChecked(true);
					}
					saveButton.setEnabled(true);    // if any of the checkboxes are same as in result, then we can enable save ok. 
				}
				checkBox.setText(item.description);
				checkBox.setOnCheckedChangeListener( new SubItemCheckedListener(this, subDescGroup, desc, item));
				subDescGroup.setOnCheckedChangeListener(new SubDescCheckedListener(this,desc));
				listView.addView(itemView);
			}
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Closing still reports the last collected selection, which may be two empty strings.
		case R.id.closeBtn:
			Bundle result = new Bundle();
			result.putString("button", "close");
			result.putString("tag", tag);
			result.putString("desc", selectedDesc);
			result.putString("value",  selectedValue);
			setResult(result);
			
			break;
		// The save button goes through dismissWithSave, which returns a "save" result.
		case R.id.saveBtn:
			dismissWithSave();
			break;
		}
	}	
	
	private void dismissWithSave() {
		// Selections are collected here only if none have been collected yet; a non-empty
		// selectedDesc is reused as it is.
		if (selectedDesc.equalsIgnoreCase("")) {
			collectSelections(desc);
		}
		Bundle result = new Bundle();
		result.putString("button", "save");
		result.putString("tag", tag);
		// In text mode the typed text is returned as both description and value, and the checkbox
		// strings are ignored.
		if (desc.type.equalsIgnoreCase("inputText")) {
			result.putString("desc", editText.getText().toString());
			result.putString("value",  editText.getText().toString());
		} else {
			result.putString("desc", selectedDesc);
			result.putString("value",  selectedValue);
		}
		
		setResult(result);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds both strings from the checked rows and returns whether any box is checked. Take
	 * options "1" (label A) and "2" (label B, with sub-choices), both checked, with continue
	 * picked on B. The value is then "1,2,2C" and the description is A、B followed by the continue
	 * label in brackets.
	 */
	final boolean collectSelections(FeedbackSubDesc desc) {
		selectedDesc = "";
		selectedValue = "";
		int size = listView.getChildCount();
		boolean hasCheckedItems = false;
		for (int i = 0;i < size;i++) {
			View v = listView.getChildAt(i);
			CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
			RadioGroup subRG = (RadioGroup) v.findViewById(R.id.subDescRG);
			if (cb.isChecked()) {
				hasCheckedItems = true;
				// Descriptions are joined with the ideographic comma U+3001 and values with a
				// plain comma, only between entries.
				if (!selectedDesc.equalsIgnoreCase("")) {
					selectedDesc += "\u3001";
					selectedValue += ",";
				}
				selectedDesc += desc.items.get(i).description;
				selectedValue +=  desc.items.get(i).value;
				if (desc.items.get(i).subDescription != null) {
					// A checked option that has sub-choices but none picked stops the walk and
					// returns false, leaving the partly built strings in the fields.
					if (subRG.getCheckedRadioButtonId() == -1) {
						return false;
					} else if (subRG.getCheckedRadioButtonId() == R.id.continueBtn) {
						// Continue appends the value with suffix C and any other picked button
						// appends suffix S, each as an extra comma-separated entry after the plain
						// value.
						selectedDesc += "(" + getResources().getString(R.string.continueBtn) + ")";
						selectedValue += "," + desc.items.get(i).value + "C";
					} else {
						selectedDesc += "(" + getResources().getString(R.string.removeBtn) + ")";
						selectedValue += "," + desc.items.get(i).value + "S";
					}
				}
			}
		}
		return hasCheckedItems;
	}
}
