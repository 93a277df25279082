/*
 * Shows the numbered background images in a grid and stores the user's choice. onCreate builds the
 * views, wires the buttons and fills the adapter. A grid tap, the random button and a successful
 * picture pick each end in saveBackground, which writes the preference and closes with RESULT_OK.
 * The back button and the back key close with RESULT_CANCELED and leave the preference as it was.
 */
package com.pelrivik.lifeplan.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.BackgroundListAdapter;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.BackgroundData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks the home background: one of bg_1..bg_74, a random one, or a picture of the user's own.
 * The choice is stored in "background_bg" ("#BGn", "#BG_RANDOM", or the picture's file path,
 * which holds no "#BG"), and RESULT_OK tells MainActivity to redraw it.
 */
public class BackgroundActivity extends BaseActivity {
    public static final String TAG = "BackgroundActivity";

    /**
     * Number of grid entries; loadBackgroundData gives them bg_id 1 to BG_COUNT and names bg_1 to
     * bg_<BG_COUNT>.
     */
    static final int BG_COUNT = Definition.BG_IMAGE_NUM;

    GridLayoutManager gridLayoutManager;

    Button btnBack, btnRandomBackground, btnSelectBackground;
    TextView textTitle;
    RecyclerView listBG;
    BackgroundListAdapter backgroundListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        initView();
        setBtnClickListener();
        // Runs after initView, which creates backgroundListAdapter; filling the list earlier would
        // hit a null adapter.
        loadBackgroundData();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing animation with a fade, the counterpart of the fade_in that
        // BaseActivity plays when it opens a screen.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears backgrounds and image drawables through the whole window tree so the grid
        // thumbnails can be freed once the screen is gone.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnRandomBackground = findViewById(R.id.btnRandomBackground);
        btnSelectBackground = findViewById(R.id.btnSelectBackground);
        textTitle = findViewById(R.id.textTitle);
        MApp.getMAppContext().setNormalFontToView(textTitle, btnBack, btnRandomBackground, btnSelectBackground);

        listBG = findViewById(R.id.listBG);
        // Three images per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        listBG.setLayoutManager(gridLayoutManager);
        backgroundListAdapter = new BackgroundListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // NO_POSITION (-1) comes while the grid is being laid out; such a tap is dropped.
                if (position < 0) {
                    return;
                }
                BackgroundData bgData = backgroundListAdapter.getItem(position);
                // The stored value is "#BG" plus the entry's bg_id, e.g. "#BG7" for the entry
                // loadBackgroundData made with i = 7.
                saveBackground("#BG" + bgData.bg_id);
            }
        });
        listBG.setAdapter(backgroundListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitBackground();
            }
        });
        btnRandomBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity picks a new image from bg_1..bg_74 each time it draws this value.
                saveBackground("#BG_RANDOM");
            }
        });
        btnSelectBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, Definition.REQ_IMAGE_PICKER);
            }
        });
    }

    public void loadBackgroundData() {
        // Cleared first so a second call does not append a duplicate set of entries.
        backgroundListAdapter.clear();
        for (int i = 1; i <= BG_COUNT; i++) {
            BackgroundData bgData = new BackgroundData();
            bgData.bg_id = i;
            bgData.bg_name = "bg_" + i;
            backgroundListAdapter.addData(bgData);
        }
        // One refresh after all entries are added, instead of one per entry.
        backgroundListAdapter.notifyDataSetChanged();
    }

    public void saveBackground(String bgValue) {
        // The preference is written before setResult and finish, so it is already stored when the
        // caller handles RESULT_OK and redraws.
        MApp.getMAppContext().getDataManager().setPrefString("background_bg", bgValue);
        setResult(RESULT_OK);
        finish();
    }

    public void exitBackground() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Copies the picked picture to getBGFilePath, where MainActivity.setBackgroundImg reads it.
     * Returns false when the picture cannot be read or written.
     */
    private boolean copyImage(Uri uri, String path) {
        // Both streams close when the block ends, on every return path; FileOutputStream replaces
        // any earlier picture at the same path.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            UtilManager.ELog(TAG, "copyImage:" + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the stored background and this screen as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_IMAGE_PICKER: {
                String path = UtilManager.getInstance().getBGFilePath(this);
                if (data != null && data.getData() != null && copyImage(data.getData(), path)) {
                    // The path holds no "#BG", which marks the user's own picture.
                    saveBackground(path);
                } else {
                    Toast.makeText(this, getString(R.string.add_image_loading_filed), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event acts, so one press of back ends the screen once, the same way
        // btnBack does.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitBackground();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
