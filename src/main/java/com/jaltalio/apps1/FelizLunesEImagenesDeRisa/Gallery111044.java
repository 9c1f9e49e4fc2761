/*
 * Shows the photos bundled as app assets in a grid of square thumbnails, opens a detail screen on
 * tap, and offers wallpaper and share actions from a long-press context menu. onCreate sizes the
 * thumbnails from the display and attaches PhotoIndexAdapter, whose ThumbnailHolder sends taps to
 * onPhotoClick and builds the context menu with the adapter position as item id and the action as
 * group id. onContextItemSelected dispatches on that group id: sharing sends a provider URI, while
 * the wallpaper action first needs storage permission and may resume later in
 * onRequestPermissionsResult through pendingPosition. It then runs setAsWallpaper, which either
 * copies the asset to Pictures and opens a "set as" chooser or writes the wallpaper directly. The
 * wallpaperPending flag is shared with WallpaperReceiver, which is registered in onCreate and must
 * be unregistered in onDestroy.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery111044 extends AndromoActivity implements PhotoClickListener {
    /**
     * Read once, when the class is initialised; the wallpaper menu entry, its menu handling and
     * both wallpaper methods all check it, and it is static so the static ThumbnailHolder can read
     * it.
     */
    private static boolean wallpaperAllowed = !Flags.isWallpaperDisabled();
    private static boolean shareAllowed = true;
    private static AndromoActivity.ThemeChecker checker = new AndromoActivity.ThemeChecker();
    /**
     * Created in onCreate only when the recycler view exists; positions it reports index both
     * string arrays used below.
     */
    PhotoIndexAdapter adapter;
    /**
     * -1 means not read yet, so onCreate reads the source id only on its first run for this
     * instance.
     */
    int configMode = -1;
    /**
     * Request code passed to requestPermissions; the value 2 set in onContextItemSelected is the
     * one onRequestPermissionsResult handles.
     */
    int permissionRequest;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int lastIndex = -1;
    /**
     * Position waiting for the storage permission result, since that result arrives in a later
     * callback.
     */
    private int pendingPosition;
    /**
     * True from just before a direct setStream call until WallpaperReceiver reports the change or
     * the write fails.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int thumbSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid, any other value a vertical list; nothing here changes it from 1.
     */
    private int layoutType = 1;

    /**
     * Returns a MediaStore content URI for a file by matching its absolute path against the _data
     * column; if no row matches but the file exists, it inserts a row holding only that path and
     * returns the new URI. It returns null when neither applies, and the cursor is closed on both
     * branches.
     */
    private static Uri findMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();

        Cursor cursor =
                context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static String uniqueFileUri(String path, String base, String extension) {
        int count = 0;
        String nextName = base + extension;
        File file = new File(path, nextName);

        // find an unused file name
        while (file.exists()) {
            nextName = base + (++count) + extension;
            file = new File(path, nextName);
        }

        // return the file URI
        return "file://" + path + File.separator + nextName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks; an IOException from copying or closing is
     * logged and rethrown to the caller. The output is buffered, so the last partial chunk reaches
     * the file only when out is closed in the finally block.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // read returns -1 at end of stream and may return fewer bytes than the buffer holds,
            // so only len bytes are written.
            for (int len = 0; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path under Gallery111044/gallery_0/ using
     * Gallery111044_photo_files; an empty entry yields "", which every caller treats as no photo.
     * The thumbnails come from a different array, so both arrays are read with the same position.
     */
    private String getPhotoPath(int position) {
        String[] photos = getResources()
                .getStringArray(R.array.Gallery111044_photo_files);
        if (!"".equals(photos[position])) {
            return "Gallery111044/gallery_0/" + photos[position];
        }
        return "";
    }

    /**
     * Copies one asset into a folder under the public Pictures directory, asks the media scanner
     * to index it, and returns its file: URI. It returns null when the position has no photo or
     * the copy fails. With isWallpaper the base name becomes "wallpaper" and the extension is
     * kept, so gallery_0/cat.png is saved as wallpaper.png, or wallpaper1.png if that is taken.
     */
    private Uri saveToPictures(int index, boolean isWallpaper) {
        String photoPath = getPhotoPath(index);

        if (photoPath == "") return null;

        Uri src = Uri.parse(photoPath);
        Uri dst = null;

        if (src != null) {
            String filename = src.getLastPathSegment();
            // The extension keeps its dot: "cat.png" gives ".png".
            String ext = filename.substring(filename.lastIndexOf("."));

            if (isWallpaper) {
                if (filename != null && !"".equals(filename)) {
                    ext = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
                else {
                    filename = "wallpaper";
                    ext = ".jpg";
                }
            }
            else {
                if (filename == null || "".equals(filename)) {
                    filename = "image";
                    ext = ".jpg";
                }
            }

            File picturesDir;

            // getExternalStoragePublicDirectory exists from API 8; older systems get the same
            // folder built from the storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Feliz lunes e imágenes de risa");
            }
            else {
                picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Feliz lunes e imágenes de risa");
            }

            // create the destination directory if it does not exist
            if (!picturesDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                picturesDir.mkdirs();
            }

            // find a suitable file name
            String path = picturesDir.getAbsolutePath();

            if (path != null) {
                path = uniqueFileUri(path, filename, ext);
            }

            if (path != null) {
                dst = Uri.parse(path);
            }

            File dstFile = null;

            if (dst != null) {
                dstFile = new File(dst.getPath());
            }

            if (dstFile != null) {
                try {
                    // copy the asset file
                    copyAsset(getResources().getAssets().openFd(photoPath), dstFile);

                    // announce it to the MediaScanner
                    sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dst));
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // A null return tells setAsChooser to show the failed_to_set_wallpaper toast.
                    dst = null;
                }
            }
        }
        return dst;
    }

    /**
     * Saves a copy of the photo, resolves a MediaStore URI for it, and opens an ACTION_ATTACH_DATA
     * chooser so the user picks which app sets it. It only runs when wallpaperAllowed is true, so
     * the copy is always named "wallpaper…". If no media URI is found, nothing further happens.
     */
    private void setAsChooser(final int position) {
        if (wallpaperAllowed) {
            String photoPath = getPhotoPath(position);

            if (photoPath == "") return;

            String mimeType = "image/*";
            Uri savedUri = saveToPictures(position, wallpaperAllowed);
            if (savedUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            File file = new File(savedUri.getPath());
            Uri attachmentUri = findMediaUri(this, file);

            if (attachmentUri != null) {

                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(attachmentUri, mimeType);
                intent.putExtra("mimeType", mimeType);
                // Lets whichever app the user picks read the content URI without holding storage
                // permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                String activityTitle = getString(R.string.set_as_chooser_title);
                Intent chooserIntent = Intent.createChooser(intent, activityTitle);

                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                try {

                    startActivity(chooserIntent);

                }
                catch (ActivityNotFoundException e) {
                    // no chooser target: fall back to setting the wallpaper directly
                    if (AdHelper.hasFallback()) {
                        AdHelper.showFallback(this);
                    }
                    else {
                        // Same direct WallpaperManager write as the non-chooser branch of
                        // setAsWallpaper, used when the chooser cannot be started.
                        try {

                            if (photoPath != "") {
                                try {
                                    // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                    // broadcast that follows finds it true and shows the success
                                    // toast.
                                    wallpaperPending = true;
                                    InputStream is =
                                            getResources().getAssets().open(photoPath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(is);
                                    }
                                    finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException e1) {
                                    // Cleared so a later wallpaper change by something else does
                                    // not show a success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this,
                                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                        catch (NullPointerException ignored) {

                        }
                    }
                }

            }
        }
    }

    /**
     * On API 9 and newer, or when AdHelper.prefersChooser() is true, it goes through setAsChooser;
     * otherwise it streams the asset straight into WallpaperManager. Success is not reported here
     * but by WallpaperReceiver once the system broadcasts the change.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || AdHelper.prefersChooser()) {
                setAsChooser(position);
            }
            else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is =
                                getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(is);
                        }
                        finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onPhotoClick(int index) {
        try {
            // The detail activity is looked up by name at run time; if that class is absent, the
            // tap is ignored.
            final Class<?> contentClass = Class.forName("com.jaltalio.apps1.FelizLunesEImagenesDeRisa" + ".Gallery111044_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under index_position.
            intent.putExtra("index_position", index);
            ContentLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111044_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent is reachable only when the theme check for "material" succeeds.
     */
    @Override
    protected boolean isParentReachable() {
        return checker.usesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the index of the item on which the context menu was invoked
        final int index = item.getItemId();

        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        else {
            Intent chooser = null;
            switch (item.getGroupId()) {
                // The wallpaper action needs write access to external storage, because
                // saveToPictures copies the photo there first.
                case 1:
                    // saving the image needs storage permission first
                    if (wallpaperAllowed) {
                        // Both values must be set before requesting, since
                        // onRequestPermissionsResult matches on code 2 and reads pendingPosition.
                        permissionRequest = 2;
                        pendingPosition = index;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Shown when the user has refused before; both dialog buttons share
                            // one listener, and only the positive button goes on to request the
                            // permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale =
                                        getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener
                                        = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery111044.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequest);
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        this)
                                        .setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                                builder.create().show();
                            }
                            else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequest);
                            }
                        }
                        else {
                            // Permission already held, so the action runs at once with no later
                            // callback.
                            setAsWallpaper(index);
                        }
                    }
                    return true;
                case 2:
                    // Group 2 is consumed without any action; no menu entry built here uses it.
                    return true;
                case 3:
                    if (shareAllowed) {
                        if (shareAllowed) {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("image/jpeg");
                            String photoPath = getPhotoPath(index);
                            if (photoPath != "") {
                                // The asset is shared without copying it to storage: the URI is
                                // the provider authority followed by the asset path, such as
                                // …FileAssetProvider/Gallery111044/gallery_0/cat.jpg, and the type
                                // is always image/jpeg.
                                Uri uri = Uri.parse(
                                        "content://com.jaltalio.apps1.FelizLunesEImagenesDeRisa.provider.FileAssetProvider/"
                                                + photoPath);
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                chooser = Intent.createChooser(sharingIntent,
                                        getString(R.string.share_using));
                            }
                        }
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    return true;
                default:
                    break;
            }
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before anything else and paired with unregisterReceiver in onDestroy; it
        // stays registered while the activity is stopped, so a wallpaper change that finishes in
        // the background still clears wallpaperPending.
        IntentFilter wallpaperIntentFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        if (this.configMode == -1) {
            this.configMode = ConfigReader.readSourceId(this);
        }

        setToolbarTitle(R.string.Gallery111044_activity_title);

        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display =
                    ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
            // Columns are sized so that no thumbnail is wider than a third of the shorter screen
            // side and the columns fill the width exactly. At 1080x1920: min(360,640)=360,
            // 1080/360=3 columns, 3 < 3.0 is false, size 360. At 1000x1600: min(333,533)=333,
            // 1000/333=3, 3 < 3.003 is true so 4 columns, size 1000/4=250.
            this.thumbSize =
                    Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.thumbSize;
            // Integer division rounds the column count down; this rounds it up instead when the
            // width is not an exact multiple, so the cells shrink rather than leave a gap.
            if (this.spanCount < display.getWidth() / (1.0 * this.thumbSize)) {
                this.spanCount++;
            }
            this.thumbSize = display.getWidth() / this.spanCount;

            this.recyclerView.setHasFixedSize(true);

            switch (this.layoutType) {
                case 1:
                    this.layoutManager =
                            new GridLayoutManager(this, this.spanCount);
                    break;
                case 0:
                default:
                    this.layoutManager = new LinearLayoutManager(this);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);

            this.adapter = new PhotoIndexAdapter(this, this.thumbSize, this);

            if (this.layoutType == 1) {
                // Spacing is added only in grid mode; the list layout has no decoration.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            this.recyclerView.setAdapter(this.adapter);
        }

        // Loaded here and again in onDelayedAdLoad into the same contentAdLayout view.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate; unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must hold the recycler and contentAdLayout ids that onCreate looks up;
        // without recycler the grid setup is skipped.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Shows the success toast only when this activity started the change, then clears the flag so
     * each request gives at most one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery111044.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                Gallery111044.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Static adapter holding its own copies of the resources and file list; the item count is the
     * length of Gallery111044_photo_index_files, while actions use Gallery111044_photo_files at
     * the same position.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
        int filesArrayRes =
                R.array.Gallery111044_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private int thumbSize;
        private PhotoClickListener clickListener;
        private ImageCache imageCache = null;

        public PhotoIndexAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.filesArrayRes);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null) {
                if (thumbnailHolder.thumbnail != null) {
                    // Built with the same folder prefix as getPhotoPath, but from the thumbnail
                    // file array.
                    String loadPath = "Gallery111044/gallery_0/" + this.photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, loadPath);
                    // The view is tagged with the path it is waiting for; when the cache returns a
                    // drawable at once, it is shown directly and the tag is cleared.
                    thumbnailHolder.thumbnail.setTag(loadPath);

                    BitmapDrawable placeHolder = this.imageCache.loadDrawable(loadPath, task);

                    if (placeHolder != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(placeHolder);
                        thumbnailHolder.thumbnail.setTag(null);
                    }

                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, this.thumbSize, this.clickListener);
        }

        /**
         * Clicks are always handled, but the context menu is attached only when at least one of
         * wallpaper or share is allowed.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperAllowed || shareAllowed) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Fixes each thumbnail to a thumbSize square, so each cell is one column's
                    // share of the width computed in onCreate.
                    this.thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbSize,
                                    thumbSize));
                }

            }

            @Override
            public void onClick(View v) {
                if (this.listener != null) {
                    // Reads the position at click time, so a holder reused for another row reports
                    // that row.
                    int position = getAdapterPosition();
                    this.listener.onPhotoClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
                // The position becomes each entry's item id, and groups 1 and 3 match the cases in
                // onContextItemSelected; the flags are read on every long-press.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    menu.add(1, index, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareAllowed) {
                    menu.add(3, index, 0,
                            R.string.photo_context_menu_share);
                }

            }

        }
    }
}
