/*
 * Lets a user register a store by entering a name and a URL and picking an icon image. The icon
 * pick leaves through a gallery intent and returns in onActivityResult, which decodes a
 * downsampled bitmap and shows the icon view. The add button treats that visible view as proof
 * that a bitmap is loaded. On save, the store becomes a row in the store table, and its URL, name,
 * Base64 icon and new row id go to preferences as the current store before the screen moves on to
 * admin login.
 */
package com.brivaria.ocm_app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.upload.UploadPart;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

public class AddStoreActivity extends BaseActivity implements View.OnClickListener {

    private EditText urlInput;
    private EditText nameInput;
    private CircleImageView iconView;

    Button addStoreButton, iconButton;
    /**
     * PNG bytes of the picked icon, the form written to the store_icon column.
     */
    private byte[] iconBytes;

    Toolbar toolbar;
    TextView titleText;
    private String storeUrl;
    private String storeName;
    /**
     * Set only by a successful pick in onActivityResult; the save step compresses it without a
     * null check.
     */
    private Bitmap iconBitmap;
    PrefsHelper prefs;
    private DatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store);
        dbHelper = new DatabaseHelper(this);
        prefs = new PrefsHelper(this);


        // The light status bar flag draws dark status icons, which suits the white status bar
        // color set next on Lollipop and later.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        toolbar = findViewById(R.id.tb_toolbar_one);
        titleText = findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleText.setText(getString(R.string.add_store));

        nameInput = findViewById(R.id.et_storeName);
        urlInput = findViewById(R.id.et_storeUrl);
        iconView = findViewById(R.id.iv_storeIcon);
        iconButton = findViewById(R.id.btn_storeIcon);
        iconButton.setOnClickListener(this);

        addStoreButton = findViewById(R.id.btn_addStore);
        addStoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_storeIcon: {
                Intent browseImage = new Intent(Intent.ACTION_PICK);
                browseImage.setType("image/*");
                // Request code 2 must match the check in onActivityResult, or the picked image is
                // ignored.
                startActivityForResult(browseImage, 2);
                break;
            }
            case R.id.btn_addStore: {

                // Checks run in order: name, then URL (it must also pass URLUtil.isValidUrl), then
                // icon. The first failure shows a toast and nothing is saved.
                if (nameInput.getText().toString().isEmpty() || nameInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Enter Valid Store Name", Toast.LENGTH_LONG).show();
                } else if (urlInput.getText().toString().isEmpty()
                        || urlInput.getText().toString().equals("")
                        || !(URLUtil.isValidUrl(urlInput.getText().toString()))) {
                    Toast.makeText(this, "Enter Valid Store Url", Toast.LENGTH_LONG).show();
                } else if (iconView.getVisibility() != View.VISIBLE) {
                    // The icon view turns visible only after a decoded pick, so a hidden view
                    // means iconBitmap may still be unset.
                    Toast.makeText(this, "Add Store Icon", Toast.LENGTH_LONG).show();
                } else {

                    storeName = nameInput.getText().toString();
                    storeUrl = urlInput.getText().toString();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    iconBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    iconBytes = stream.toByteArray();
                    // The "0" id is not written to the table; only the name, URL and bytes go into
                    // the row.
                    UploadPart store = new UploadPart("0", storeName, storeUrl, iconBytes);
                    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("store_name", store.name);
                    values.put("store_url", store.url);
                    values.put("store_icon", store.bytes);
                    // insert returns the new row id, or -1 when the insert fails, and that value
                    // is stored as the store id either way.
                    long position = writableDatabase.insert("storeinfo_table", null, values);
                    writableDatabase.close();
                    // The store id saved below is the row id the database gave the new store.
                    iconButton.setText(getString(R.string.store_icon));

                    // These preferences mark the new store as the current one; the icon is stored
                    // as Base64 text rather than as bytes.
                    prefs.setString(AppUtils.baseUrlKey,urlInput.getText().toString());
                    prefs.setString(AppUtils.storeNameKey,nameInput.getText().toString());
                    prefs.setString(AppUtils.storeIconKey, AppUtils.encodeBitmapToBase64(iconBitmap));
                    prefs.setString(AppUtils.storeIdKey,String.valueOf(position));

                    // Clearing the form and hiding the icon view also resets the icon check for
                    // the next entry.
                    nameInput.setText(null);
                    urlInput.setText(null);
                    iconView.setImageBitmap(null);
                    iconView.setVisibility(View.GONE);
                    // The clear-task flag starts admin login in a fresh task, so going back from
                    // there cannot land on this form.
                    startActivity(new Intent(this, AdminLoginActivity.class)
                            .putExtra("hasback", false)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();

                }

                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri imgUri = data.getData();
            // A null Uri or a failed decode gives null, and then any earlier icon stays in place.
            Bitmap picked = imgUri != null ? loadBitmap(imgUri) : null;
            if (picked != null) {
                // A downsampled copy of the picked image, kept only when it could be decoded
                iconBitmap = picked;
                iconView.setImageBitmap(iconBitmap);
                iconView.setVisibility(View.VISIBLE);
                iconButton.setText(getString(R.string.change_store_icon));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes in two passes: first only the size, then the pixels at a power-of-two sample size.
     * The size is halved while both halves stay at least 400. For 1600x1200: 800 and 600 pass, so
     * the scale is 2; then 300 fails, so the result is about 800x600.
     */
    private Bitmap loadBitmap(Uri imgUri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this flag the first decode reads only the dimensions into options and returns
            // no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(imgUri),
                    null, options);
            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            int scaleFactor = 1;

            while (photoWidth / 2 >= 400 && photoHeight / 2 >= 400) {
                photoWidth /= 2;
                photoHeight /= 2;
                scaleFactor *= 2;
            }
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = scaleFactor;
            // A second stream is opened because the first was used up by the size pass.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imgUri),
                    null, bitmapOptions);
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri, leaves the bitmap null for the caller to
            // skip.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the store list, which the clear-top flag brings forward if it is
        // already in the stack.
        startActivity(new Intent(this, StoreListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
