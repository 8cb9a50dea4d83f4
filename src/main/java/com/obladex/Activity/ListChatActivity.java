/*
 * Keeps the conversation of one policy in the messages list, which getChat refills from the server
 * and ChatAdapter renders in order. The policy id is read once from the shared preferences in
 * onCreate and sent with every request. Sending goes through addChat, and a successful send calls
 * getChat again. The list on screen therefore always comes from a full reload, never from a local
 * append.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages of one policy. AdapterList stores the policy as pref insurance_id_message ("Z_" + id for
 * life, "S_" + id otherwise) right before starting this screen. getChat lists the messages,
 * addChat adds one ("message added" on success).
 */
public class ListChatActivity extends AppCompatActivity {

    private RecyclerView myRecycler;
    private EditText edtMessage;
    /**
     * Each row is {sender, message, date}: getChat builds rows in this order, and onBindViewHolder
     * reads indexes 0, 1 and 2 by it. The list is only touched on the main thread, in
     * onPostExecute and the adapter.
     */
    private ArrayList<String[]> messages = new ArrayList<>();
    private ChatAdapter adapter;
    /**
     * Read in onCreate only, so a later change of the pref does not affect a screen that is
     * already open.
     */
    private String insuranceId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().hide();
        G.context = this;

        insuranceId = G.preferences.getString("insurance_id_message", "");

        myRecycler = (RecyclerView) findViewById(R.id.recycler_chat);
        edtMessage = (EditText) findViewById(R.id.edt_message);
        Button send = (Button) findViewById(R.id.btn_send);

        adapter = new ChatAdapter();
        myRecycler.setLayoutManager(new LinearLayoutManager(this));
        myRecycler.setAdapter(adapter);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of trim, a message of only spaces is rejected here and never sent.
                String message = edtMessage.getText().toString().trim();
                if (message.length() == 0) {
                    Toast.makeText(ListChatActivity.this, "متن پیام را وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    addChat(message);
                }
            }
        });

        // Loads the list right away, so the screen opens behind a progress dialog.
        getChat();
    }

    public void getChat() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(ListChatActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("insurance_id", insuranceId));
        params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "getChat", params);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                // The list is cleared before parsing, so a failed or non-array reply leaves the
                // screen empty rather than showing old messages.
                messages.clear();
                // Only a reply that begins with "[" is treated as a JSON array; anything else is
                // taken as a connection problem.
                if (response.startsWith("[")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() == 0) {
                            Toast.makeText(ListChatActivity.this, "پیامی وجود ندارد", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            // getString throws when a key is missing; the catch below then ends
                            // the loop, keeping the rows added before the bad item.
                            messages.add(new String[]{jObj.getString("sender"), jObj.getString("message"), jObj.getString("date")});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ListChatActivity.this, "مشکل در اتصال به سرور", Toast.LENGTH_SHORT).show();
                }
                // Runs on every path, including errors, so the view always matches the list that
                // was just cleared or refilled.
                adapter.notifyDataSetChanged();
                if (messages.size() > 0) {
                    // Jumps to the newest message, which is the last row in server order.
                    myRecycler.scrollToPosition(messages.size() - 1);
                }
            }
        }.execute();
    }

    /**
     * Posts one message for the current policy; the send button has already rejected empty text.
     */
    public void addChat(String message) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(ListChatActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال پیام ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("insurance_id", insuranceId));
        params.add(new BasicNameValuePair("message", message));
        params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "addChat", params);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                // Only this exact reply counts as success; the input box is then emptied and the
                // whole conversation reloaded.
                if (response.equals("message added")) {
                    edtMessage.setText("");
                    getChat();
                } else {
                    Toast.makeText(ListChatActivity.this, "ارسال پیام انجام نشد", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Has no data of its own and reads the outer messages list directly, so it needs
     * notifyDataSetChanged after each refill.
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            TextView sender, message, date;

            Holder(View itemView) {
                super(itemView);
                sender = (TextView) itemView.findViewById(R.id.chat_sender);
                message = (TextView) itemView.findViewById(R.id.chat_message);
                date = (TextView) itemView.findViewById(R.id.chat_date);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            String[] row = messages.get(position);
            holder.sender.setText(row[0]);
            holder.message.setText(row[1]);
            holder.date.setText(row[2]);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
