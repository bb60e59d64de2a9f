/*
 * Builds every dialog the app shows from one integer id stored in the fragment's arguments, so the
 * same id always gives the same dialog and the same fragment tag. The static newInstance overloads
 * all end in one method that writes the id into the arguments bundle. The system then calls
 * onAttach, which binds the hosting activity as the listener, and onCreateDialog, which picks the
 * dialog by that id. A button press goes through onClick back to the activity with the id and the
 * arguments. DialogController finds a shown fragment again through getTag.
 */
package ams.cleaning.oxford;

import ams.gaf.oxford.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class BaseDialogFragment extends DialogFragment 
							implements DialogInterface.OnClickListener {
	/**
	 * Receives the dialog id, the DialogInterface button constant that was pressed, and the whole
	 * arguments bundle, so extra data put in by the caller comes back with the answer.
	 */
	public interface OnDialogDoneListener {
		public void onDialogDone(int dialogid, int answer, Bundle args);
	}
	protected OnDialogDoneListener _listener;
	/**
	 * Argument key under which newInstance stores the dialog id that onCreateDialog and onClick
	 * read back.
	 */
	protected static String  ID = "id";
	
	public static final String DIALOG_MSG_KEY = BaseDialogFragment.class.getName() + ".dialogmsg";
	
	protected static BaseDialogFragment newInstance(int id) {
		BaseDialogFragment frag = new BaseDialogFragment();
		return newInstance(frag,id);
	}

	protected static BaseDialogFragment newInstance(int id, Bundle args) {
		BaseDialogFragment frag = new BaseDialogFragment();
		return newInstance(frag,id,args);
	}

	
	protected static BaseDialogFragment newInstance(BaseDialogFragment frag, int id) {
		Bundle args = new Bundle();
		return newInstance(frag,id,args);
	}

	
	/**
	 * Every other factory overload ends here; the id is written into the caller's own bundle,
	 * which then becomes the arguments. An id with no matching case in onCreateDialog falls
	 * through to the default dialog.
	 */
	protected static BaseDialogFragment newInstance(BaseDialogFragment frag, int id, Bundle args) {
		
		args.putInt(ID, id);
		frag.setArguments(args);
		
		return frag;
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme 0 lets setStyle choose the default theme for STYLE_NORMAL.
        int style = DialogFragment.STYLE_NORMAL;
        int theme = 0;
        setStyle(style, theme);
    }
    
    
	@Override
	public void onAttach(Activity activity) 
	{
		// The host activity must implement the listener; if it does not, attaching fails with a
		// message that names the activity, instead of failing later in onClick.
		try {
			_listener = (OnDialogDoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement BaseAlertDialogFragment.OnDialogDoneListener");
        }

		super.onAttach(activity);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int answer) {
	
		// Every AlertDialog below passes this fragment as the OK handler, so each press arrives
		// here with the id taken from the arguments.
		_listener.onDialogDone(getArguments().getInt(ID), answer, getArguments());		
	}	

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog ret = null;
		 
		 // The dialog ids are string resource ids. The first two cases read their message text
		 // from the arguments under the key named by the bundle_whine_message string, so the
		 // caller must supply it there.
		 switch (getArguments().getInt(ID)) {
	        case R.string.dialog_whine_and_log_message:
	        	ret = nonCancelable(new AlertDialog.Builder(getActivity())
	            .setTitle(R.string.app_name)
	            .setMessage(getArguments().getString(getString(R.string.bundle_whine_message)))
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setPositiveButton(R.string.dialog_ok_button, this)
	            .create());
	           break; 
	        case R.string.dialog_invalid_error:
	        	ret = nonCancelable(new AlertDialog.Builder(getActivity())
	            .setTitle(R.string.app_name)
	            .setMessage(getArguments().getString(getString(R.string.bundle_whine_message)))
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setPositiveButton(R.string.dialog_ok_button, this)
	            .create());
	           break; 
	        case R.string.dialog_cannot_go_back_message:
	        	ret = nonCancelable(new AlertDialog.Builder(getActivity())
	            .setTitle(R.string.app_name)
	            .setMessage(R.string.dialog_cannot_go_back_message)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setPositiveButton(R.string.dialog_ok_button, this)
	            .create());
	           break; 
	        case R.string.dialog_cannot_take_pictures:
	        	ret = nonCancelable(new AlertDialog.Builder(getActivity())
	            .setTitle(R.string.app_name)
	            .setMessage(R.string.dialog_cannot_take_pictures)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setPositiveButton(R.string.dialog_ok_button, this)
	            .create());
	           break; 
	        // The progress dialog has no buttons, so onClick never fires for it; it closes only
	        // when code dismisses the fragment, for example through
	        // DialogController.removeDialogFragment.
	        case R.string.dialog_wait_message:
	            ProgressDialog progressDialog = new ProgressDialog(getActivity());
	            ret = progressDialog;
	            progressDialog.setTitle(R.string.app_name);
	            progressDialog.setMessage(getString(R.string.dialog_wait_message));
	            progressDialog.setCancelable(false);
	            progressDialog.setCanceledOnTouchOutside(false);
	           break; 
	        // Any unknown id falls back to the plain dialog that DialogFragment builds.
	        default:
	        	ret = super.onCreateDialog(savedInstanceState);
	        }

		 return ret;
		
	}
	
	
	
	/**
	 * The tag is the class name followed by the id, for example
	 * "ams.cleaning.oxford.BaseDialogFragment42" for id 42, so show and lookup by the same id meet
	 * on the same tag.
	 */
	public static String getTag(int dialogid)
	{
		return BaseDialogFragment.class.getName() + dialogid;
	}
	
	

	/**
	 * The fragment and the dialog are both made non-cancelable and outside touches are ignored, so
	 * the back key cannot close the alert and the user must press OK.
	 */
	private Dialog nonCancelable(Dialog rtn)
	{
		rtn.setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		rtn.setCancelable(false);
		return rtn;
	}
}
