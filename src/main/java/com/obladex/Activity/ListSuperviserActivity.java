/*
 * Fetches from the server the accesses tied to the stored GGid and lists them in a RecyclerView.
 * onCreate sets up the list, wires the fab to open AddAccessesActivity with the stored username,
 * and calls getAccesses once when a network is connected, else shows a toast. getAccesses posts
 * the id pair to getAccessesSuperviser on a background thread, then on the main thread builds a
 * ModelMoshaver per JSON object and binds a new AdapterShowMoshaver. No refetch happens when the
 * activity is restarted.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Adapter.AdapterShowMoshaver;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.ModelMoshaver;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSuperviserActivity extends AppCompatActivity {
    RecyclerView recycle_list_moshaver;
    AdapterShowMoshaver adapterMoshaver;
    List<ModelMoshaver> accessList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_moshaver_superviser);
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.hide();
        recycle_list_moshaver = findViewById(R.id.recycle_list_moshaver);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The layout manager is set once here; getAccesses only swaps the adapter.
        recycle_list_moshaver.setLayoutManager(layoutManager);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent's source is the shared static G.context, which other activities such
                // as ListSpecialRequestActivity set, not this activity.
                Intent i = new Intent(G.context, AddAccessesActivity.class);
                // With no stored username the extra is null.
                i.putExtra("username", G.preferences.getString("username",null));
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        if (isNetworkAvailable(ListSuperviserActivity.this)) {
            ArrayList<NameValuePair> arrayList = new ArrayList<>();
            // The single id parameter comes from preferences and falls back to an empty string
            // when GGid is missing.
            NameValuePair pair = new BasicNameValuePair("id", G.preferences.getString("GGid", ""));
            arrayList.add(pair);
            getAccesses(arrayList);
        } else {
            Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * pairs is final so the anonymous task can read it from its background thread.
     */
    void getAccesses(final ArrayList<NameValuePair> pairs) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... strings) {
                return Webservice.readUrl(G.server + "getAccessesSuperviser", pairs);
            }

            @Override
            protected void onPostExecute(String response) {
                // The response carries passwords, so only its length is logged
                Log.e("responsexzxzxzzxzx", "length " + response.length());
                // Any non-empty body is parsed as a JSON array; a body that is not an array, or an
                // entry missing any key read below, raises JSONException and ends in the same
                // toast as an empty body.
                if (response.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // A new list is made on each call, so each adapter gets its own list
                        // rather than a shared one being changed.
                        accessList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ModelMoshaver access = new ModelMoshaver();
                            access.setId(jsonObject.getInt("id"));
                            access.setCode(jsonObject.getString("code"));
                            access.setName(jsonObject.getString("name"));
                            access.setUsername(jsonObject.getString("username"));
                            access.setLeave(jsonObject.getInt("leave"));
                            access.setSup_id(jsonObject.getInt("sup_id"));
                            access.setPassword(jsonObject.getString("password"));
                            accessList.add(access);
                        }
                        // Only the entry count is logged, keeping the parsed passwords out of the
                        // log.
                        Log.e("lenght", accessList.size()+"زز");
                        adapterMoshaver = new AdapterShowMoshaver(ListSuperviserActivity.this, accessList);
                        recycle_list_moshaver.setAdapter(adapterMoshaver);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ListSuperviserActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ListSuperviserActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }


            }
        }.execute();
    }

    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
