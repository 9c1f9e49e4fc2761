/*
 * Shows a grid of thumbnails for images bundled as app assets and lets the user open one in a
 * detail screen, set it as wallpaper or share it. The image names come from two string-array
 * resources, and the files sit under the "Gallery111045/gallery_1/" asset folder. A long-press
 * menu passes the adapter position as the menu item id. For wallpaper, onContextItemSelected
 * checks the WRITE_EXTERNAL_STORAGE permission and then calls applyWallpaper. applyWallpaper
 * either streams the asset to WallpaperManager or calls showSetAsChooser, which copies the asset
 * into public Pictures, gets a MediaStore Uri for it and opens a "set as" chooser. pendingPosition
 * carries the chosen item across the permission request, and wallpaperPending links a direct
 * wallpaper set to the receiver registered in onCreate and unregistered in onDestroy.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

/**
 * The activity is its own PhotoClickListener, so taps reported by the adapter come back to
 * onPhotoClick here.
 */
public class Gallery111045 extends AndromoActivity implements PhotoClickListener {

    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    /**
     * Static because the static nested ViewHolder reads it to decide which context-menu entries to
     * add.
     */
    private static boolean canShare = true;

    /**
     * Read once when the class loads; it gates the wallpaper menu entry and every wallpaper path
     * below.
     */
    private static boolean canSetWallpaper = !Flags.isWallpaperDisabled();

    /**
     * One final instance, so the unregisterReceiver call in onDestroy gets the same object
     * registered in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * onBindViewHolder repeats this literal, so the two must change together.
     */
    private static final String localPathPrefix = "Gallery111045/gallery_1/";
    /**
     * -1 means not read yet; onCreate fills it once from ConfigReader.
     */
    int sourceId = -1;
    private int selectedPosition = -1;
    PhotoAdapter adapter;
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value gives a single-column list.
     */
    private int layoutMode = 1;
    /**
     * Adapter position of the image chosen for wallpaper, kept so onRequestPermissionsResult can
     * resume after the permission dialog.
     */
    private int pendingPosition;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before the rationale dialog so the request matches case 2 in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;

    private Uri saveToGallery(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        Uri savedUri = null;
        // An empty path means the resource array has a blank entry at this position, and the
        // method returns null.
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "cat.png" gives ".png".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        ext = ".jpg";
                    }
                    fileName = "wallpaper";
                } else if (fileName == null || "".equals(fileName)) {
                    ext = ".jpg";
                    fileName = "image";
                }

                File mediaDir;
                // From API 8 the public Pictures directory is asked for directly. Older builds
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaDir = new File(Environment.getExternalStoragePublicDirectory
                            (Environment.DIRECTORY_PICTURES),
                            File.separator + "Feliz lunes e im\u00e1genes de risa");
                } else {
                    mediaDir = new File((Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Feliz lunes e im\u00e1genes de risa"));
                }
                // If the folder can't be created, opening the output file later throws an
                // IOException, and the catch below turns that into a null result.
                if (!mediaDir.exists()) {
                    mediaDir.mkdirs();
                }
                String path = mediaDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, fileName, ext);
                }
                if (path != null) {
                    savedUri = Uri.parse(path);
                }
                File outFile = null;
                // savedUri is already set at this point. It is cleared again if the copy below
                // throws.
                if (savedUri != null) {
                    outFile = new File(savedUri.getPath());
                }
                if (outFile != null) {
                    AssetManager assetManager = getResources().getAssets();
                    try {
                        // openFd throws for an asset stored compressed in the package, and that
                        // also ends in a null result.
                        AssetFileDescriptor afd = assetManager.openFd(photoPath);
                        copyAssetToFile(afd, outFile);
                        // The media scan runs asynchronously, so findMediaUri may not find the row
                        // yet and falls back to inserting it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
                        sendBroadcast(intent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        savedUri = null;
                    }
                }
            }
        }
        return savedUri;
    }

    /**
     * Finds the MediaStore images row whose _data column equals the file's absolute path and
     * returns EXTERNAL_CONTENT_URI with its id appended, so id 42 gives ".../images/media/42". If
     * no row matches and the file exists, it inserts a row holding only _data and returns the
     * inserted Uri. Otherwise it returns null.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = { "_id" };
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[]{filePath}, null);

        Uri savedUri = null;
        // Only the first matching row is used, and the cursor is closed on both the found and
        // not-found branches.
        if (cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex("_id");
            int id = cursor.getInt(idColumn);
            savedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            cursor.close();
            return savedUri;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", filePath);
            savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            return savedUri;
        }
        return savedUri;
    }

    private static String uniqueFileUri(String baseDir, String baseName, String ext) {
        String fileName = baseName + ext;
        File dirFile = new File(baseDir, fileName);
        int fileSuffix = 0;
        while (dirFile.exists()) {
            fileSuffix++;
            fileName = baseName + fileSuffix + ext;
            dirFile = new File(baseDir, fileName);

        }
        return "file://" + baseDir + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks and rethrows any IOException after logging it, so
     * saveToGallery can drop the Uri. Closing the BufferedOutputStream in finally flushes its last
     * buffered bytes, so the file is complete only after that close.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int numRead;
            while ((numRead = in.read(buf)) != -1) {
                out.write(buf, 0, numRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                    if (out != null) {
                        out.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }

            }
        }
    }

    /**
     * Reads Gallery111045_photo_files on each call. The adapter lists thumbnails from
     * Gallery111045_photo_index_files with the same position, so both arrays must list images in
     * the same order. A position past the end throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";

        Resources resources = this.getResources();
        String[] photos = resources.getStringArray(R.array.Gallery111045_photo_files);
        if (!"".equals(photos[position])) {
            photoPath = localPathPrefix + photos[position];
        }
        return photoPath;
    }

    /**
     * Set just before a direct setStream and cleared on failure or by WallpaperChangedReceiver.
     * The chooser path never sets it, so that path shows no success toast.
     */
    private boolean wallpaperPending = false;

    private void applyWallpaper(int position) {
        if (canSetWallpaper) {
            // The stream is set directly only before Gingerbread and only when
            // AdHelper.prefersChooser() is false. Every other case goes through the "set as" chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !AdHelper.prefersChooser()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast finds it already
                        // true when it arrives.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                showSetAsChooser(position);
            }
        }
    }

    /**
     * Passes canSetWallpaper as isWallpaper, which is always true inside this guard, so the copy
     * is saved as wallpaper, wallpaper1 and so on. The copy is then turned into a content Uri and
     * offered through an ACTION_ATTACH_DATA chooser with read and write grants.
     */
    private void showSetAsChooser(int position) {
        if (canSetWallpaper) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                Uri uri = saveToGallery(position, canSetWallpaper);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(uri.getPath());
                // Turns the saved file path into a MediaStore content Uri; if no Uri results, no
                // chooser opens and no toast is shown.
                uri = findMediaUri(this, file);
                if (uri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    String mimeType = "image/*";
                    setAsIntent.setDataAndType(uri, mimeType);
                    setAsIntent.putExtra("mimeType", mimeType);
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (AdHelper.hasFallback()) {
                            AdHelper.showFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException openError) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException nullError) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        // The detail activity is looked up by name at runtime. If the class isn't found, the catch
        // ignores it and the tap does nothing. The tapped position goes along as the
        // "index_position" extra, and CLEAR_TOP reuses an existing instance on the back stack.
        Class contentClass;
        try {
            contentClass = Class.forName("com.jaltalio.apps1.FelizLunesEImagenesDeRisa.Gallery111045_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ContentLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111045_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        // Up navigation is reported as reachable only when themeChecker.usesTheme matches
        // "material".
        return themeChecker.usesTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id holds the adapter position set in onCreateContextMenu, and the group id picks
     * the action: 1 wallpaper, 3 share, 2 consumed with no action. An id of NO_POSITION (-1), from
     * a holder that had no position when the menu was built, is passed to super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case RecyclerView.NO_POSITION:
                break;
            default:
                switch (item.getGroupId()) {
                    case 1:
                        if (canSetWallpaper) {
                            // Stored before the permission check because a granted request resumes
                            // later in onRequestPermissionsResult, which reads this field.
                            pendingPosition = item.getItemId();
                            permissionRequestCode = 2;
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                applyWallpaper(pendingPosition);
                            } else {
                                // The rationale dialog requests the permission only from its OK
                                // button; Cancel closes it with no request.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    String message = getString(R.string.file_save_permission_request);
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery111045.this, new String[]
                                                                {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                            }
                                        }
                                    };
                                    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                } else {
                                    // The literal 2 matches both permissionRequestCode and case 2
                                    // in onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(this, new
                                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                }
                            }
                        }
                        return true;
                    case 2:
                        return true;
                    case 3:
                        if (canShare) {
                            Intent shareIntent = null;
                            if (canShare) {
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                // The MIME type is always image/jpeg, whatever the asset's
                                // extension.
                                shareIntent.setType("image/jpeg");
                                String photoPath = getPhotoPath(item.getItemId());
                                if (photoPath != "") {
                                    // Points at the content provider with this authority plus the
                                    // asset path, for example
                                    // ".../FileAssetProvider/Gallery111045/gallery_1/cat.jpg", so
                                    // no file copy is needed for sharing.
                                    String uriPath = "content://com.jaltalio.apps1.FelizLunesEImagenesDeRisa.provider.FileAssetProvider/" + photoPath;
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriPath));
                                    shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                                } else {
                                    shareIntent = null;
                                }
                            }

                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        return true;
                    default:
                        return super.onContextItemSelected(item);
                }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Registers the wallpaper receiver before anything else, paired with the unregister in
     * onDestroy. Sizes thumbnails so whole squares fill the screen width. On a 1000x1800 display,
     * min(333, 600) gives 333, and 1000/333 gives 3 columns; since 3.003 is larger the count
     * rounds up to 4, and the final size is 1000/4 = 250 px. On 1080x1920, 360 divides evenly,
     * giving 3 columns of 360.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        if (sourceId == -1) {
            sourceId = ConfigReader.readSourceId(this);
        }

        setToolbarTitle(R.string.Gallery111045_activity_title);
        // If the layout has no recycler view, the list setup is skipped but the ad still loads.
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                // Rounding the column count up keeps each final square at most the first estimate,
                // so the columns together fit the width.
                columnCount++;
            }

            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager;
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            this.layoutManager = layoutManager;
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // The 4.0 spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the ad into the same container used in onCreate.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * For code 2 the wallpaper is applied to pendingPosition only when the first result is
     * granted. A denial or an empty result array, as from an interrupted request, ends without
     * feedback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Fires on any wallpaper change, including changes from other apps. The success toast appears
     * only while wallpaperPending is set, and it is shown once because the flag is cleared right
     * after.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static nested adapter that gets its context, square size in pixels and click listener
     * through the constructor. Its item count is the number of entries in
     * Gallery111045_photo_index_files.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageLoader = null;
        int photoArrayId = R.array.Gallery111045_photo_index_files;

        /**
         * Makes each thumbnail square and sends taps and long-press menus back to the
         * PhotoClickListener.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView, int thumbnailSize, PhotoClickListener aClickListener) {
                super(itemView);
                clickListener = aClickListener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one action is enabled;
                // otherwise a long-press shows nothing.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Width and height both take thumbnailSize, for example 250x250 px from the
                    // onCreate sizing.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }

            }

            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while the list is changing,
                    // and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each item's id, and group ids 1 and 3 tell
                // onContextItemSelected which action was picked.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        private int itemSize;
        private PhotoClickListener clickListener;

        String[] photoFiles;
        Resources resources;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            // The thumbnail name list is read once here, so getItemCount is fixed for the
            // adapter's lifetime.
            photoFiles = resources.getStringArray(photoArrayId);
            itemSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        public final int getItemCount() {
            return this.photoFiles.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Same folder as localPathPrefix, joined with the name from the thumbnail index
                // array.
                String imageFilePath = "Gallery111045/gallery_1/" + photoFiles[position];
                ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, imageFilePath);
                // The tag is set to the path wanted before loading. If loadDrawable returns a
                // drawable at once, it is shown and the tag cleared; a null result leaves the tag
                // set to the path.
                holder.thumbnail.setTag(imageFilePath);
                BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(imageFilePath, loadTask);
                if (bitmapDrawable != null) {
                    holder.thumbnail.setImageDrawable(bitmapDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // passed only so the entry layout's params are resolved.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(layout, itemSize, clickListener);
        }

    }
}
