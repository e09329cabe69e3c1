/*
 * Backs up the phone's contacts to the server and restores them from it, each through an AsyncTask
 * that shows a non-cancelable progress dialog while it runs. Backup reads every phone row from the
 * contacts provider, packs them into one text field and posts it with the session id. Restore
 * downloads that text, splits it back into entries and inserts only those the phone does not
 * already seem to have. Two text links open BackupConWeb with type 0 or 1 for help pages, and the
 * shared Msg field must be set before showDialog so onCreateDialog can use it.
 */
package com.biz.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.func.ButtonTouch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupCon extends Activity {

    ImageButton back;
    RelativeLayout lay3;
    RelativeLayout lay4;
    TextView text3;
    TextView text4;

    EditText phoneedit;
    EditText password;
    ImageButton reglogin;
    ImageButton regreg;
    ImageButton used;
    /**
     * Message for the next progress dialog; each task writes it in onPreExecute just before
     * showing the dialog.
     */
    String Msg = "";
    private ProgressDialog mProgressDialog;
    ProgressDialog mpDialog;
    String errormsg;
    /**
     * Dialog id handled by onCreateDialog and shared by both the backup and the restore task.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        

        setContentView(R.layout.backupcon);
        lay3 = (RelativeLayout)findViewById(R.id.lay3);
        lay4 = (RelativeLayout)findViewById(R.id.lay4);

        text3 = (TextView)findViewById(R.id.text3);
        text4 = (TextView)findViewById(R.id.text4);

        text3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent NextInt = new Intent();
                Bundle SendStr = new Bundle();
                // Type 0 selects the usage help page in BackupConWeb; any other value, as 1 below,
                // selects the privacy page.
                SendStr.putInt("type",0);
                NextInt.putExtras(SendStr);
                NextInt.setClass(BackupCon.this,BackupConWeb.class);
                BackupCon.this.startActivityForResult(NextInt,1);
            }
            });
        text4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent NextInt = new Intent();
                Bundle SendStr = new Bundle();
                SendStr.putInt("type",1);
                NextInt.putExtras(SendStr);
                NextInt.setClass(BackupCon.this,BackupConWeb.class);
                BackupCon.this.startActivityForResult(NextInt,1);
            }
            });
        // Asks for confirmation first; only the positive button starts the backup, the negative
        // one just closes the prompt.
        lay3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(BackupCon.this);
                builder.setMessage("是否备份通讯录?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        new BackupConAsync().execute();
                    }
                    });
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                    });
                builder.create().show();
            }
            });
        lay4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(BackupCon.this);
                builder.setMessage("是否恢复通讯录?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        new UpdateConAsync().execute();
                    }
                    });
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                    });
                builder.create().show();
            }
            });

        back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                BackupCon.this.finish();
            }
            });
        back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
    }

    /**
     * Restores contacts from the server's copy, running the network call and provider queries off
     * the UI thread. The result string is null on a JSON failure and empty otherwise, which
     * onPostExecute turns into the failure or success message.
     */
    class UpdateConAsync extends AsyncTask < String, String, String > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Msg = "正在恢复通信录,请稍候";
            showDialog(DIALOG_DOWNLOAD_PROGRESS);

        }
        @Override
        protected String doInBackground(String...aurl) {

            SrvConn sc = new SrvConn();
            // The reply is expected to be a JSON object whose mobile_book field holds entries in
            // the form BackupConAsync writes, for example 13800001111,2,A|13900002222,1,B.
            String ConStr = sc.getJson(Gobal.ConnUrl+"data.php?type=user&op=get_mobile_book&session_id="+Gobal.sessionid);
            try {
                String backupcon = new JSONObject(ConStr).getString("mobile_book");
                Log.v("ic",backupcon.replace("\r\n", ""));
                // split takes a regular expression, so the pipe must be escaped; an unescaped |
                // would match the empty string and split between every character.
                String[] maincon = backupcon.split("\\|");
                for(int i = 0;  i < maincon.length;i++){
                    Log.v("ic",maincon[i]);
                    
                    String[] con = maincon[i].split(",");
                    Log.v("oc","len="+con[0]);
                    // Only entries with at least three fields (number, type, name) are restored;
                    // shorter pieces such as an empty string are skipped.
                    if(con.length > 2){
                    
                    ContentResolver cr = getContentResolver();
                    // Looks for an existing phone row with the same display name and phone type;
                    // the number is not compared, so a contact with that name and type counts as
                    // present even if its number differs.
                    Cursor pcur = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=? and " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                    new String[] { con[2], con[1] }, null);


                    //判断Cursor是否为空
                    if (!pcur.moveToFirst()) {
                        //为空则进行添加操作
                        contactInsert(con);
                        }
                    pcur.close();

                    }
                    Log.v("ic","Uping..."+String.valueOf(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            publishProgress(String.valueOf(1));
            return "";
        }
        protected void onProgressUpdate(String...progress) {
            Log.d("ANDRO_ASYNC",progress[0]);
        }
        @Override
        protected void onPostExecute(String unused) {
            removeDialog(DIALOG_DOWNLOAD_PROGRESS);
            // null: the reply could not be read (JSONException), so nothing was restored.
            Gobal.showDialog(unused == null ? "恢复失败" : "恢复成功","提示", BackupCon.this);
        }
    }

    /**
     * Uploads all phone numbers as a single string and returns the server's state code; a success
     * dialog appears only for state 0.
     */
    class BackupConAsync extends AsyncTask < String, String, Integer > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Msg = "正在备份通信录,请稍候";
            showDialog(DIALOG_DOWNLOAD_PROGRESS);

        }
        @Override
        protected Integer doInBackground(String...aurl) {

            ContentResolver cr = BackupCon.this.getContentResolver();
            Cursor pcur = cr.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            null,
            null,
            null);
            // Each phone row appends number,type,name followed by a pipe; for example number
            // 138-0000-1111, type 2 and name A give 13800001111,2,A| after the dashes are removed.
            String ConStr = "";
            while (pcur.moveToNext()) {
                String strPhoneNumber = pcur.getString(
                pcur.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.NUMBER));
                int phonetype = pcur.getInt(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String name = pcur.getString(pcur.getColumnIndex(ContactsContract.PhoneLookup.
                DISPLAY_NAME));
                String contactId = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.
                CONTACT_ID));
                ConStr = ConStr + strPhoneNumber.replaceAll("-","")+",";
                ConStr = ConStr + String.valueOf(phonetype)+",";
                ConStr = ConStr + name + "|";

            }
            pcur.close();
            // drop the trailing separator
            if (ConStr.length() > 0) {
                ConStr = ConStr.substring(0, ConStr.length()-1);
            }
            
            Log.v("biz",ConStr);
            // Starts at 1 so that a failed request or an unreadable reply never counts as success.
            int state = 1;
            List < String[] > stringParams = new ArrayList < String[] > ();
            stringParams.add(new String[] {
                "mobile_book", ConStr
            });
            List < String[] > fileParams = new ArrayList < String[] > ();

            String uploadfilename = "upload45354354.png";
            String uploadtype = "image/png";
            fileParams.add(new String[] {
                "icon", uploadfilename, uploadtype, ""
            });

            // Only the string parameters are sent; the session id travels in the query string.
            HttpMultipartRequest request = new HttpMultipartRequest(Gobal.ConnUrl+"data.php?type=user&op=backup_mobile_book&session_id="+Gobal.sessionid, stringParams, null);
            try {
                // send http post request
                String response = request.sendPost();
                Log.v("ic",response);
                JSONObject jobj = new JSONObject(response);
                state = jobj.getInt("state");
            } catch (Exception e) {
                // Any network or JSON error is only logged, and state keeps its initial value of
                // 1.
                e.printStackTrace();
            }

            publishProgress(String.valueOf(1));
            return state;
        }
        protected void onProgressUpdate(String...progress) {
            Log.d("ANDRO_ASYNC",progress[0]);
        }
        @Override
        protected void onPostExecute(Integer state) {
            removeDialog(DIALOG_DOWNLOAD_PROGRESS);
            // Any other state, including the default 1 after an error, closes the progress dialog
            // without showing a message.
            if(state == 0){
            Gobal.showDialog("备份成功","提示", BackupCon.this);}
        }
    }

    /**
     * Managed dialogs are built once per id and then cached until removeDialog, so each task
     * removes its dialog when done and the next showDialog reads Msg anew.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(Msg);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * Adds one new local contact from a restore entry: con[2] becomes the display name, con[0] the
     * number and con[1] the phone type.
     */
    public void contactInsert(String[] con) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Index of the raw-contact insert within ops, which is 0 here; the two data inserts use it
        // as a back reference so they attach to the raw contact created in the same batch.
        int rawContactInsertIndex = ops.size();
        Log.i("contactinsertindex", String.valueOf(rawContactInsertIndex));
        // Null account type and account name create a contact that is not tied to any sync
        // account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).withYieldAllowed(true)
        .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(
        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
        rawContactInsertIndex)
        .withValue(ContactsContract.Data.MIMETYPE,
        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, con[2]).withYieldAllowed(true)
        .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(
        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
        rawContactInsertIndex)
        .withValue(ContactsContract.Data.MIMETYPE,
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, con[0])
        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
        con[1]).withYieldAllowed(true).build());

        // A failed batch is only logged, so the restore loop goes on with the next entry and the
        // task still reports success.
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

        } catch (RemoteException e) {
            Log.e("error", e.toString());
        } catch (OperationApplicationException e) {
            Log.e("error", e.toString());
        }
    }
}
