/*
 * Lets the user add a new banner image or edit an existing one, then send it to the server.
 * onCreate reads the intent extras (isEdit, banner_id and a serialized OptionsData), wires the
 * image picker and builds one title field per language, either blank or prefilled. Tapping the
 * image checks the storage permission before opening the picker, and the chosen file is kept in
 * selectedImage and shown through Glide. The save menu item validates the form and packs the
 * fields into text RequestBody parts whose layout depends on AppController's version. It then
 * calls addBannerImage or editBannerImage, and on success returns RESULT_OK and finishes.
 */
package com.brivaria.ocm_app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.model.MessageResponse;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.api.OpenCartApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannerAddActivity extends BaseActivity {

    Toolbar toolbar;
    TextView titleText;

    LinearLayout titleContainer, sortOrderContainer;
    EditText linkEdit, sortOrderEdit;
    ImageView bannerImage;

    ProgressBar imageProgress, saveProgress;

    /**
     * selectedImage stays null until the picker returns a file; while it is null, save sends no
     * thumb data.
     */
    com.kbeanie.multipicker.api.ImagePicker imagePicker;
    com.kbeanie.multipicker.api.entity.ChosenImage selectedImage;
    com.kbeanie.multipicker.api.callbacks.ImagePickerCallback imagePickerCallback;

    /**
     * Filled from the "data" extra in both modes; in add mode only its labels are read.
     */
    com.brivaria.ocm_app.model.OptionsData banner;

    /**
     * Both maps are keyed by language id: titleMap maps an id to its existing title (edit mode
     * only), and languageNames maps an id to the language's display name.
     */
    HashMap<String, String> titleMap, languageNames;
    /**
     * Uses the same language ids as languageNames, so the save step can find each language's field
     * by id.
     */
    HashMap<String, EditText> titleEdits;

    boolean isEdit = false;

    MenuItem saveMenuItem;

    /**
     * Set false while a save request is in flight and back to true when either callback runs.
     */
    boolean saveEnabled = true;

    /**
     * Id of the parent banner; every save request sends it as the banner_id part.
     */
    String bannerId;
    PrefsHelper prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_banner_add_edit);

        // Callers must pass a serializable OptionsData under "data" in both modes, because
        // onCreate reads banner.labels without a null check.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        bannerId = getIntent().getStringExtra("banner_id");
        prefs = new PrefsHelper(BannerAddActivity.this);

        titleMap = new HashMap<>();
        languageNames = new HashMap<>();

        titleEdits = new HashMap<>();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        toolbar = findViewById(R.id.tb_toolbar_one);
        titleText = findViewById(R.id.tv_title);

        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));

        if (isEdit) {
            titleText.setText("Edit Banner");
        } else {
            titleText.setText("Add Banner");
        }

        titleContainer = findViewById(R.id.ly_title);
        sortOrderContainer = findViewById(R.id.ly_sortorder);

        linkEdit = findViewById(R.id.edt_link);
        sortOrderEdit = findViewById(R.id.edt_sort);

        bannerImage = findViewById(R.id.iv_images);

        imageProgress = findViewById(R.id.pb_progress);
        saveProgress = findViewById(R.id.pb_progress_main);

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is missing, the picker is not opened here;
                // onRequestPermissionsResult opens it once the permission is granted.
                if (ActivityCompat.checkSelfPermission(BannerAddActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // request code 9 is handled in onRequestPermissionsResult
                    ActivityCompat.requestPermissions(BannerAddActivity.this, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, 9);
                } else {
                    // The chosen image arrives later, through onActivityResult and then the
                    // callback set up in initImagePicker.
                    imagePicker.pickImage();
                }
            }
        });
        initImagePicker();

        if (isEdit) {
            banner = (com.brivaria.ocm_app.model.OptionsData) getIntent().getSerializableExtra("data");

            // titleMap is replaced by the banner's own map, so the edit fields cover exactly the
            // languages the image already has titles for.
            titleMap = banner.attributes;
            languageNames = banner.labels;

            populateEditFields();
        } else {
            banner = (com.brivaria.ocm_app.model.OptionsData) getIntent().getSerializableExtra("data");

            // In add mode the labels come from BannerDetailsActivity's newBanner, whose labels map
            // is filled from the server's language list.
            languageNames = banner.labels;
            populateTitleFields();
        }
    }

    /**
     * Adds one blank title row per language; HashMap iteration order is unspecified, so the rows
     * can appear in any order.
     */
    private void populateTitleFields() {
        for (String code : languageNames.keySet()) {
            View v = LayoutInflater.from(BannerAddActivity.this).inflate(R.layout.item_banner_title, null, false);

            EditText titleEdit = v.findViewById(R.id.edt_title_arabic);
            TextView titleName = v.findViewById(R.id.txt_title);

            titleName.setText("Title in " + languageNames.get(code));

            titleEdits.put(code, titleEdit);

            titleContainer.addView(v);

            // The header is overwritten on each pass, so with several languages it ends up naming
            // whichever language the map iterates last.
            if (AppController.getInstance().version >= 2302)
                titleText.setText("Add Banner in " + languageNames.get(code));
        }

        // Hiding the sort order for version 1564 and below matches the save step, which checks
        // sort order only when the version is above 1564.
        if (AppController.getInstance().version <= 1564)
            sortOrderContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the form from an existing image; the spinner is hidden only when the thumbnail bitmap
     * arrives.
     */
    private void populateEditFields() {
        // BannerDetailsActivity stores the link in title and the sort order in imageUrl, so these
        // fields are read back the same way.
        linkEdit.setText(banner.title);
        if (AppController.getInstance().version > 1564)
            sortOrderEdit.setText(banner.imageUrl);
        else
            sortOrderContainer.setVisibility(View.GONE);

        imageProgress.setVisibility(View.VISIBLE);
        Glide.with(BannerAddActivity.this).asBitmap().load(banner.url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bannerImage.setImageBitmap(resource);
                imageProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        // BannerDetailsActivity builds attributes and labels from the same keys, so each id here
        // also has a language name.
        for (String code : titleMap.keySet()) {
            View v = LayoutInflater.from(BannerAddActivity.this).inflate(R.layout.item_banner_title, null, false);

            EditText titleEdit = v.findViewById(R.id.edt_title_arabic);
            TextView titleName = v.findViewById(R.id.txt_title);

            titleEdit.setText(titleMap.get(code));
            titleName.setText("Title in " + languageNames.get(code));

            titleEdits.put(code, titleEdit);

            titleContainer.addView(v);
        }
    }

    /**
     * Creates the picker and its callback together; onActivityResult calls this again if
     * imagePicker is null before it submits a result.
     */
    private void initImagePicker() {
        imagePicker = new com.kbeanie.multipicker.api.ImagePicker(BannerAddActivity.this);

        imagePickerCallback = new com.kbeanie.multipicker.api.callbacks.ImagePickerCallback() {
            @Override
            public void onImagesChosen(final List<com.kbeanie.multipicker.api.entity.ChosenImage> list) {
                // Only the first chosen image is used, and any others are ignored.
                selectedImage = list.get(0);

                Glide.with(BannerAddActivity.this).asBitmap().load(new File(selectedImage.getOriginalPath())).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageProgress.setVisibility(View.GONE);
                        bannerImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        };

        // The callback must be attached before the picker's result is submitted, or onImagesChosen
        // would not run.
        imagePicker.setImagePickerCallback(imagePickerCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is kept so the save step can disable it while a request runs.
        getMenuInflater().inflate(R.menu.save, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_save:
                // The first empty title gets the error and focus, and returning here stops the
                // save, so the fields are reported one at a time.
                for (String code : languageNames.keySet()) {
                    if (titleEdits.get(code).getText().toString().trim().length() == 0) {
                        titleEdits.get(code).setError("Required");
                        titleEdits.get(code).requestFocus();
                        return super.onOptionsItemSelected(item);
                    }
                }

                // An edit may be saved without picking a new image; in that case no thumb data is
                // added below.
                if (!isEdit && selectedImage == null) {
                    Toast.makeText(BannerAddActivity.this, "Please Upload Image", Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                if (AppController.getInstance().version > 1564) {
                    if (sortOrderEdit.getText().toString().trim().length() == 0) {
                        sortOrderEdit.setError("Required");
                        sortOrderEdit.requestFocus();
                        return super.onOptionsItemSelected(item);
                    }
                }

                // Disabling the item blocks a second submit; it is re-enabled in both callbacks
                // and when there is no network.
                saveMenuItem.setEnabled(false);
                saveProgress.setVisibility(View.VISIBLE);

                Map<String, RequestBody> map = new HashMap<>();
                JsonObject object = new JsonObject();

                // From version 2302, everything goes into one banner_image part: a JSON object
                // keyed by language id, with each entry repeating sort_order, link and thumb. For
                // example, languages 1 and 2 give
                // {"1":{"title":…,"sort_order":…,"link":…},"2":{…}}.
                if (AppController.getInstance().version >= 2302) {
                    for (String code : languageNames.keySet()) {
                        JsonObject inner = new JsonObject();
                        inner.addProperty("title", titleEdits.get(code).getText().toString());
                        inner.addProperty("sort_order", sortOrderEdit.getText().toString());
                        inner.addProperty("link", linkEdit.getText().toString());

                        if (selectedImage != null) {
                            // The file is decoded, re-encoded as JPEG at quality 100 and
                            // Base64-encoded inside the language loop, so this work is repeated
                            // once per language.
                            Bitmap myBitmap = BitmapFactory.decodeFile(selectedImage.getOriginalPath());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                            inner.addProperty("thumb", "data:" + selectedImage.getMimeType() + ";base64," + encodedImage);
                        }

                        object.add(code, inner);
                    }

                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), object.toString());
                    map.put("banner_image", body);
                } else {
                    // Older servers get the titles as a JSON object that maps language id to title
                    // text, and sort_order, link and thumb as separate parts.
                    for (String code : languageNames.keySet()) {
                        object.addProperty(code, titleEdits.get(code).getText().toString());
                    }

                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), object.toString());
                    RequestBody sortOrder = RequestBody.create(MediaType.parse("text/plain"), sortOrderEdit.getText().toString());
                    RequestBody link = RequestBody.create(MediaType.parse("text/plain"), linkEdit.getText().toString());

                    map.put("title", body);
                    map.put("sort_order", sortOrder);
                    map.put("link", link);

                    if (selectedImage != null) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(selectedImage.getOriginalPath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                        RequestBody image = RequestBody.create(MediaType.parse("text/plain"), "data:" + selectedImage.getMimeType() + ";base64," + encodedImage);
                        map.put("thumb", image);
                    }
                }

                // The stored user id, token and parent banner id go with both add and edit
                // requests.
                RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), prefs.getString2(AppUtils.userIdKey));
                RequestBody token = RequestBody.create(MediaType.parse("text/plain"), prefs.getString2(AppUtils.tokenKey));
                RequestBody banner_id = RequestBody.create(MediaType.parse("text/plain"), bannerId);

                map.put("user_id", userId);
                map.put("token", token);
                map.put("banner_id", banner_id);

                if (AppUtils.isNetworkAvailable(BannerAddActivity.this)) {

                    // The client is built from the base URL saved in prefs, and the stored session
                    // cookie is sent as a header.
                    OpenCartApi api = ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey));

                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put("cookie", prefs.getString2(AppUtils.userCookieKey));

                    Call<MessageResponse> call = null;

                    if (isEdit) {
                        // banner.description holds the image's banner_image_id, as filled by
                        // BannerDetailsActivity; only edit requests send it.
                        RequestBody banner_image_id = RequestBody.create(MediaType.parse("text/plain"), banner.description);
                        map.put("banner_image_id", banner_image_id);
                        call = api.editBannerImage(map, headerMap);
                    } else
                        call = api.addBannerImage(map, headerMap);

                    saveEnabled = false;

                    call.enqueue(new Callback<MessageResponse>() {
                        @Override
                        public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                            // The UI is unlocked before the body is checked, so a failed save
                            // leaves the form ready to retry.
                            saveMenuItem.setEnabled(true);
                            saveEnabled = true;
                            saveProgress.setVisibility(View.GONE);
                            // A non-2xx reply or an empty body falls through here without any
                            // message, and the screen stays open.
                            if (response.raw().isSuccessful() && response.body() != null) {

                                if (response.body().success) {
                                    Toast.makeText(BannerAddActivity.this, response.body().message,
                                            Toast.LENGTH_SHORT).show();
                                    // An edit returns the image id under "banner_id" so the list
                                    // screen can scroll to it, while an add returns no data.
                                    if (isEdit) {
                                        Intent intent = new Intent();
                                        intent.putExtra("banner_id", banner.description);
                                        setResult(Activity.RESULT_OK, intent);
                                    } else {
                                        setResult(Activity.RESULT_OK);
                                    }
                                    finish();
                                } else {
                                    // The server's error text takes priority over its message,
                                    // with a generic text as the last resort.
                                    String error = response.body().error;
                                    String message = response.body().message;

                                    if (error != null) {
                                        Toast.makeText(BannerAddActivity.this, error, Toast.LENGTH_LONG).show();
                                    } else if (message != null) {
                                        Toast.makeText(BannerAddActivity.this, message, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(BannerAddActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageResponse> call, Throwable error) {
                            saveProgress.setVisibility(View.GONE);
                            saveEnabled = true;
                            saveMenuItem.setEnabled(true);
                        }
                    });
                } else {
                    // When offline, the lock set above is undone and no request is made.
                    saveProgress.setVisibility(View.GONE);
                    saveMenuItem.setEnabled(true);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the image picker's gallery request
        if (requestCode == 3111) {
            if (imagePicker == null) {
                initImagePicker();
            }
            imagePicker.submit(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.pickImage();
                } else {
                    Toast.makeText(BannerAddActivity.this, "Read storage permission required to open gallery", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
