package info.obrobex.utility;

import android.app.AlertDialog;
import android.content.Context;

public class CustomAlert {

	public void getAlert(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).show();
	}
}
