/*
 * Shows a full-screen dialog for a newbie gift. A factory packs the gift data into the fragment
 * arguments. onCreateView wires the views, animates the content panel in with zoom animations, and
 * reads the data back from the arguments. It then fills a greeting with the current username, plus
 * the gift's localized title and content. Both the close icon and the dismiss button end the
 * dialog through the same click handler.
 */
package com.selmelia.tutormobile_android.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.obleno.common.AppConfig;
import com.obleno.common.data.NewbieGiftData;
import com.vipabc.vipmobile.R;

public class NewbieGiftDialogFragment extends BaseFullScreenFragment implements View.OnClickListener{

    private TextView nameTextView;
    private TextView titleTextView;
    private TextView contentTextView;
    private ImageView closeImageView;
    private NewbieGiftData giftData;
    private Button dismissButton;

    public static NewbieGiftDialogFragment newInstance(NewbieGiftData data) {
        NewbieGiftDialogFragment fragment = new NewbieGiftDialogFragment();
        Bundle b = new Bundle();
        // This key must match the one read back in onCreateView. Arguments survive fragment
        // recreation, which plain fields do not.
        b.putParcelable("KEY_OF_NEWBIE_GIFT_DATA", data);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogfragment_newbie_gift, container, false);
        nameTextView = (TextView)v.findViewById(R.id.nameTextView);
        titleTextView = (TextView)v.findViewById(R.id.titleTextView);
        contentTextView = (TextView)v.findViewById(R.id.contentTextView);
        closeImageView = (ImageView)v.findViewById(R.id.closeImage);
        dismissButton = (Button)v.findViewById(R.id.dismissButton);
        closeImageView.setOnClickListener(this);
        dismissButton.setOnClickListener(this);

        View contentView = v.findViewById(R.id.contentRelative);
        showContent(contentView, R.anim.zoom_in, R.anim.zoom_out, false);
        setBackgroundView(v.findViewById(R.id.rootRelative));

        // This is read before bindTexts, which dereferences giftData, so the fragment must be
        // created through newInstance for the arguments to hold this entry.
        giftData = (NewbieGiftData)getArguments().get("KEY_OF_NEWBIE_GIFT_DATA");
        bindTexts();

        return v;
    }

    private void bindTexts() {
        nameTextView.setText(getString(R.string.newbie_gift_title_name, AppConfig.getInstance(getActivity()).getUserInfo().getUsername()));
        titleTextView.setText(replaceNewlineEscapes(giftData.getTitleLocal()));
        contentTextView.setText(replaceNewlineEscapes(giftData.getContextLocal()));
    }

    /**
     * Turns each literal backslash-n pair into the platform line separator. For example, a title
     * stored as Hi\nYou, with a real backslash, is shown on two lines. A string without the pair
     * is returned as is.
     */
    private String replaceNewlineEscapes(String str) {
        if (str.contains("\\n")) {
            return str.replace("\\n", System.getProperty("line.separator"));
        }
        return str;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeImage:
            case R.id.dismissButton:
                resetResult();
                break;
        }
    }
}
