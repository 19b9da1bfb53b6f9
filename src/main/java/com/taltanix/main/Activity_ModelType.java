/*
 * Lets the user pick a model type from a list downloaded from the URL in the launching intent, or
 * type one, and hands the chosen name back to the caller as the "modelTypeName" extra with
 * RESULT_OK. onCreate reads the URL and current name, then starts GetModelTypeList, which parses a
 * JSON array on a background thread into BeanItemChoice rows, marks the row whose name matches the
 * current one case-insensitively, and puts a placeholder row first. onPostExecute installs the
 * adapter, scrolls to the match and rebuilds the menu, whose one action is shown only when a match
 * was found. Back returns the modelTypeName field, the keyboard's Done returns the typed text, and
 * the menu action returns an empty name.
 */
package com.taltanix.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.taltanix.models.BeanItemChoice;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.RestClient;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Activity_ModelType extends BaseFragmentActivity {


    public ListView modelTypeList;
    /**
     * BeanItemChoice rows shown in the list; stays null if the download or JSON parsing fails
     * before the list is created, which onPostExecute checks.
     */
    public ArrayList modelTypes;
    public String modelTypeUrl = "",modelTypeName="";
    public EditText modelTypeNameEdit;
    public MenuItem addPostMenuItem;
    /**
     * Starts true and is cleared by the background task when any fetched name matches
     * modelTypeName; it decides the menu item's visibility, whether the edit text is prefilled and
     * where the list scrolls.
     */
    public boolean nameUnmatched=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity_ModelType activity = this;

        // Both extras are expected here, since the background task calls methods on modelTypeName.
        this.modelTypeUrl = getIntent().getStringExtra("modelTypeUrl");
        this.modelTypeName = getIntent().getStringExtra("modelTypeName");

        Utility.pendingUuid = "Activity_ModelType";
        setContentView(R.layout.dialog_model_typename);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.modelTypeList = (ListView) findViewById(R.id.modelType_list);
        this.modelTypeNameEdit = (EditText) findViewById(R.id.edtModelTypeName);
        // Started only after both extras are stored, because the task reads modelTypeUrl and
        // modelTypeName.
        new GetModelTypeList().execute();

        // Back, and Up through onOptionsItemSelected, return the modelTypeName field rather than
        // the edit text's content.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                Intent data = new Intent();
                data.putExtra("modelTypeName", activity.modelTypeName);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });

        this.modelTypeNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action finishes with the typed text; other actions return false so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Intent data = new Intent();
                    data.putExtra("modelTypeName", activity.modelTypeNameEdit.getText().toString());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.srchdonemenu, menu);
        this.addPostMenuItem =  menu.findItem(R.id.action_addpost);
        // The menu can be built before the download ends, so onPostExecute invalidates it and this
        // runs again with the updated flag.
        this.addPostMenuItem.setVisible(!this.nameUnmatched);
        if(this.addPostMenuItem!=null)
            this.addPostMenuItem.setTitle("Poista valinta");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        Utility.pendingToken ="Activity_ModelType";
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }else  if (item.getItemId() == R.id.action_addpost){

            // Returns an empty string as the name, finishing the same way as the other exits.
            Intent data = new Intent();
            data.putExtra("modelTypeName", "");
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utility.pendingUuid = "Activity_ModelType";
    }

    public class GetModelTypeList extends AsyncTask<String, Integer, String>{

        /**
         * Index in the fetched array of the matching name; if several match, the last one wins.
         * The placeholder later inserted at position 0 shifts it by one in the list.
         */
        public int selectedIndex = 0;
        public final Activity_ModelType activity = Activity_ModelType.this;
        /**
         * Shown in onPreExecute and dismissed in onPostExecute; it is cancelable, so the user can
         * close it while the task keeps running.
         */
        public final Dialog loadingDialog = new Dialog(Activity_ModelType.this,com.rey.material.R.style.Material_App);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setContentView(R.layout.transloading);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }


        @Override
        public String doInBackground(String... strings) {
            try{

                String getModelTypeUrl = Activity_ModelType.this.modelTypeUrl;

                String modelResult =new RestClient(getModelTypeUrl).fetchJsonArrayString(getModelTypeUrl);
                final JSONArray jsonProviders = new JSONArray(modelResult);
                // Created before the loop, so if parsing fails partway the rows added so far stay
                // and are still shown, without the placeholder row.
                Activity_ModelType.this.modelTypes = new ArrayList();

                for(int j=0; j<jsonProviders.length(); j++){
                    // Each element must be an object with a "name" string, otherwise getString
                    // throws and the catch ends the loop.
                    String jsonPlace = jsonProviders.getJSONObject(j).getString("name");
                    BeanItemChoice objItem = new BeanItemChoice();
                    objItem.value = jsonPlace;
                    if(modelTypeName.equalsIgnoreCase(jsonPlace)){
                        objItem.selected = true;
                        this.selectedIndex = j;
                        Activity_ModelType.this.nameUnmatched = false;
                    }else objItem.selected = false;

                    Activity_ModelType.this.modelTypes.add(objItem);
                }
                // Placeholder row, checked when the current name is blank. It is inserted at index
                // 0 after the loop, so a match found at j=2 appears at list position 3.
                BeanItemChoice objItem = new BeanItemChoice();
                objItem.value = Activity_ModelType.this.getString(R.string.lblValitse);
                if(Activity_ModelType.this.modelTypeName.trim().length()==0)
                    objItem.selected = true;

                Activity_ModelType.this.modelTypes.add(0,objItem);
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void  onPostExecute(String result) {
            super.onPostExecute(result);

            if(Activity_ModelType.this.modelTypes!=null){
                ModelTypeAdapter modelTypeAdapter = new ModelTypeAdapter(Activity_ModelType.this, Activity_ModelType.this.modelTypes);
                Activity_ModelType.this.modelTypeList.setAdapter(modelTypeAdapter);
                Activity_ModelType.this.modelTypeList.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the selection is applied after the ListView has taken the new
                        // adapter. With no match it scrolls to the placeholder at 0; with a match
                        // at j=2 it scrolls to 3.
                        Activity_ModelType.this.modelTypeList.setSelection(Activity_ModelType.this.nameUnmatched ? 0 : selectedIndex + 1);
                    }
                });

            }
            // When no fetched name matched, the current name goes into the edit text so the user
            // can keep or change a custom value.
            if(Activity_ModelType.this.nameUnmatched){
                Activity_ModelType.this.modelTypeNameEdit.setText(""+Activity_ModelType.this.modelTypeName);
            }
            // The menu may not exist yet; onCreateOptionsMenu shows the item from nameUnmatched.
            invalidateOptionsMenu();


            // The dialog is left alone when the activity is already finishing.
            if (!Activity_ModelType.this.isFinishing()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }


        public class ModelTypeAdapter extends BaseAdapter {

            public static final int viewType = 0;
            public int selectedPosition = -1;
            public final GetModelTypeList outer = GetModelTypeList.this;
            public final Context context;
            public final List items;

            public ModelTypeAdapter(final Context p_context, final List p_items) {
                this.context = p_context;
                this.items = p_items;
            }

            @Override
            public int getCount() {
                return this.items.size();
            }

            @Override
            public Object getItem(final int position) {
                return this.items.get(position);
            }

            @Override
            public long getItemId(final int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                final ViewHolder holder;

                if (convertView == null) {
                    final LayoutInflater layoutInflater = LayoutInflater.from(this.context);
                    convertView = layoutInflater.inflate(R.layout.type_row_model_type, parent, false);

                    holder = new ViewHolder();
                    holder.radioButton = (RadioButton) convertView.findViewById(R.id.imgRight);
                    holder.titleText = (TextView)convertView.findViewById(R.id.srchselename);
                    convertView.setTag(holder);
                }else  holder = ( ViewHolder )convertView.getTag();

                final BeanItemChoice item = (BeanItemChoice)this.items.get(position);

                holder.titleText.setText(item.value);
                holder.radioButton.setChecked(item.selected);

                // A new listener per bind ties the radio button to the current position rather
                // than the one the recycled row last showed.
                holder.radioButton.setOnClickListener( new ModelTypeRadioListener(this,position));

                convertView.setOnClickListener(new ImageClickListener(holder,0));
                return convertView;
            }

           public static class ViewHolder{
               public TextView titleText;
               public RadioButton radioButton;
            }
        }
    }



}
