/*
 * Dialog fragment with no title bar that shows an icon, a title, a message and a close button.
 * Each value is read from the arguments bundle, with a reminder-style default for any missing key.
 * The close click goes to a DialogClickListener bound to this fragment, and touches outside the
 * dialog do not close it.
 */
package com.selmelia.tutormobile_android.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vipabc.vipmobile.R;

public class BaseDialogFragment extends BaseFragment {

    private ImageView iconImage;
    private TextView titleText;
    private TextView messageText;
    private Button closeButton;


    @Override
    public BaseAppCompatActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            return (BaseAppCompatActivity) activity;
        }else {
            return null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's own title bar, so the layout's title text is the
        // only title shown.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must have been set before the view is created; getArguments returns null
        // otherwise. Keys are "ICON", "TITLE", "MESSAGE" and "BUTTON_TEXT"; a missing key falls
        // back to its default.
        Bundle bundle = getArguments();
        int icon = bundle.getInt("ICON", R.drawable.learning_icon_tips);
        String title = bundle.getString("TITLE", getString(R.string.reminder));
        String message = bundle.getString("MESSAGE", getString(R.string.sessionEvaluationExpired));
        String buttonText = bundle.getString("BUTTON_TEXT", getString(R.string.iknown));

        View rootView = inflater.inflate(R.layout.dialogfragment_base, container, false);

        iconImage = (ImageView) rootView.findViewById(R.id.imageIcon);
        titleText = (TextView) rootView.findViewById(R.id.textTitle);
        messageText = (TextView) rootView.findViewById(R.id.textMessage);
        closeButton = (Button) rootView.findViewById(R.id.buttonClose);

        iconImage.setImageResource(icon);
        titleText.setText(title);
        messageText.setText(message);
        closeButton.setText(buttonText);
        closeButton.setOnClickListener(new DialogClickListener(this));


        // getDialog() is null when this fragment is embedded in a container rather than shown as a
        // dialog, so it has to be shown as a dialog.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
