/*
 * Builds a contact screen where the user can email or phone a fixed contact, or fill in a form
 * that is checked and then handed to an email app as a draft. onCreateView inflates the layout,
 * initElements binds the views and sets the target address and number, and addListener creates the
 * validator and sends all three clicks to onClick, which tells them apart by view id. The form
 * getters reread the fields on every call, so a submitted message always reflects the current
 * input.
 */
package com.nortevex.obrobex;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import info.obrobex.utility.EmailValidator;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    private TextView send_email_tv, call_tv;
    private EditText name_et, mail_et, contact_et, message_et;
    private Button submit_btn;
    private String email, mobile_no;
    EmailValidator validate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        initElements(rootView);
        addListener();
        return rootView;
    }

    private void initElements(View rootView) {
        send_email_tv = (TextView) rootView.findViewById(R.id.mail_send);
        call_tv = (TextView) rootView.findViewById(R.id.call);
        name_et = (EditText) rootView.findViewById(R.id.Name_et);
        mail_et = (EditText) rootView.findViewById(R.id.email_et_reg);
        contact_et = (EditText) rootView.findViewById(R.id.phone_et);
        message_et = (EditText) rootView.findViewById(R.id.message_et);
        submit_btn = (Button) rootView.findViewById(R.id.Submit_btn);
        // Lowercased once here, and reused by both email intents in onClick.
        email = getString(R.string.email).toLowerCase();
        mobile_no = "09000000000";
    }

    private void addListener() {
        // The validator is created before the listeners are attached, so onClick never finds it
        // null.
        validate = new EmailValidator();
        send_email_tv.setOnClickListener(this);
        call_tv.setOnClickListener(this);
        submit_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (send_email_tv.getId() == v.getId()) {
            Intent intentEmail = new Intent(Intent.ACTION_SEND);
            intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Veggy Kart Feedback");
            intentEmail.putExtra(Intent.EXTRA_TEXT, "");
            intentEmail.setType("message/rfc822");
            startActivity(Intent.createChooser(intentEmail, "Choose an email provider :"));
        } else if (call_tv.getId() == v.getId()) {
            // ACTION_CALL places the call directly instead of opening the dialer, which on Android
            // requires the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mobile_no));
            getActivity().startActivity(intent);
        } else if (submit_btn.getId() == v.getId()) {
            // The checks short-circuit left to right: name of at least 2 characters, an email the
            // validator accepts, a phone entry of exactly 10 characters (9 or 11 fails), and a
            // message of at least 3 characters. Any failure shows the toast instead.
            if ((getName().length() > 1) && (validate.validate(getEmail())) && (getNumber().length() == 10) && (getMessageBody().length() > 2)) {
                Intent intentEmail = new Intent(Intent.ACTION_SEND);
                intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Veggy Kart Feedback");
                intentEmail.putExtra(Intent.EXTRA_TEXT, getMessage());
                intentEmail.setType("message/rfc822");
                startActivity(Intent.createChooser(intentEmail, "Choose an email provider :"));
            } else {
                Toast.makeText(getActivity(), "Please Enter Correct Details!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getMessage() {

        return "Name : " + getName() + "\n" + "Email : " + getEmail() + "\n" + "Phone : " + getNumber() + "\n" +
                "Message : " + getMessageBody();
    }

    private String getName() {
        return name_et.getText().toString();
    }

    private String getEmail() {
        return mail_et.getText().toString();
    }

    private String getNumber() {
        return contact_et.getText().toString();
    }

    private String getMessageBody() {
        return message_et.getText().toString();
    }
}
