/*
 * Runs a chat screen where each message the user sends is added to a list shown by a RecyclerView
 * and is also sent as a text query to an API.AI agent. The agent's fulfilment speech comes back as
 * a bot row. The list field is shared by the adapter and both append paths, and every add is
 * followed by notifyItemInserted on the last index so that only the new row is drawn. Replies are
 * produced on a worker thread and handed to the UI thread before the list is touched. The agent
 * token comes from the launching Intent's "token" extra.
 */
package br.com.rd.whats_bot.activity;

import ai.api.AIListener;
import ai.api.AIServiceException;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;
import ai.api.model.AIError;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.Result;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.adapter.AdapterChat;
import br.com.rd.whats_bot.itens.ItemMessage;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityChat extends AppCompatActivity implements AIListener {
    private AIService aiService;
    private RecyclerView recyclerView;
    private TextInputEditText message;
    private FloatingActionButton send;
    ImageView anexarArquivos;
    private RecyclerView.Adapter adapter;
    /**
     * Rows shown in the chat. The adapter is built over this list, so each add here must be
     * followed by a notify call on the adapter, or the view goes out of step with it.
     */
    List<ItemMessage> list = new ArrayList<>();
    private TextView lastView;

    private TextView nome;
    Handler handler = new Handler();
    private String userId,destinationId,destinationName;
    private String userName;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);

        nome = toolbar.findViewById(R.id.text_nome);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // findViews must run before setClikListeners and the adapter setup, because both
        // dereference the view fields it fills.
        findViews();

        setClikListeners();

        adapter = new AdapterChat(list, userId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        // Read after the views are set up. It is only used inside loadMessage, which needs a sent
        // message, so it is set before its first use.
        token = getIntent().getStringExtra("token");

    }

    private void loadData() {
    }


    /**
     * Builds a new AIService and configuration on every call, using Brazilian Portuguese and
     * system recognition. It then runs the blocking textRequest on a new thread so the UI thread
     * never waits on the network.
     */
    private void loadMessage(String message) {

        AIConfiguration config = new AIConfiguration(token,
                AIConfiguration.SupportedLanguages.PortugueseBrazil,
                AIConfiguration.RecognitionEngine.System);
        aiService = AIService.getService(getApplicationContext(),config);
        aiService.setListener(this);
        final AIRequest aiRequest = new AIRequest();
        aiRequest.setQuery(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AIResponse response = null;
                try {
                    response = aiService.textRequest(aiRequest);
                } catch (AIServiceException e) {
                    Crashlytics.logException(e);
                }
                if (response != null) {
                    // Called directly on the worker thread. onResult itself posts its work to the
                    // UI thread.
                    onResult(response);
                }
            }
        }).start();
    }

    private void setClikListeners() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text must be non-empty. Whitespace-only input such as "   " sends
                // nothing and is left in the field.
                if(!message.getText().toString().trim().isEmpty()) {
                    sendMessage(message.getText().toString().trim());
                    message.setText("");
                }
            }
        });

        anexarArquivos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ActivityChat.this.getApplicationContext(),
                        "Em breve será possível anexar arquivos, aguarde...",Toast.LENGTH_SHORT).show();
            }
        });

        message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Handles the keyboard's send action. The field is cleared even when the text was
                // blank, and returning false lets the default editor handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if(!message.getText().toString().trim().isEmpty())
                        sendMessage(message.getText().toString().trim());
                    message.setText("");
                }
                return false;
            }
        });
    }

    /**
     * Starts the agent request before adding the user row. The reply cannot be drawn first,
     * because it is posted to the UI thread, which is still busy running this method. The '-'
     * between date and time is replaced by 'T', so user rows carry a 'T' separator while bot rows
     * keep '-'.
     */
    private void sendMessage(String message) {
        if(!message.isEmpty()) {
            ItemMessage itemMessage = new ItemMessage(message, getDate("yyyy/MM/dd-HH:mm:ss").replace("-", "T"),
                    destinationName, destinationId, true, 0);
            loadMessage(message);
            list.add(itemMessage);
            adapter.notifyItemInserted(list.size() - 1);
        }
    }

    /**
     * Formats the current instant with the device's default locale. The Calendar round-trip yields
     * the same time as the Date it was set from.
     */
    private String getDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return sdf.format(calendar.getTime());
    }

    private void findViews() {
        message = findViewById(R.id.message_text);
        anexarArquivos = findViewById(R.id.attach_files);
        send = findViewById(R.id.send);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void onResult(final AIResponse response) {
        // Moves to the UI thread because the list and adapter must only be changed there. The row
        // is tagged with the fixed sender "WhatsBot" and id "id", and passes false where user rows
        // pass true.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Result result = response.getResult();
                ItemMessage itemMessage = new ItemMessage(result.getFulfillment().getSpeech(), getDate("yyyy/MM/dd-HH:mm:ss"), "WhatsBot",
                        "id", false,0);
                list.add(itemMessage);
                adapter.notifyItemInserted(list.size()-1);

            }
        });
    }

    @Override
    public void onError(AIError error) {

    }

    @Override
    public void onAudioLevel(float level) {

    }

    @Override
    public void onListeningStarted() {

    }

    @Override
    public void onListeningCanceled() {

    }

    @Override
    public void onListeningFinished() {

    }
}
