package info.obrobex.utility;

import android.app.ProgressDialog;
import android.content.Context;

import com.nortevex.obrobex.R;

public class Utils {

	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_dialog);
		return dialog;
	}
}
