/*
 * Shows one screenshot in a dialog and saves it to the capture directory after the user grants
 * write permission through TedPermission. The saveWaifu flag is set in onClick and read later in
 * two places: the permission callback, where it picks the save path, and the ad listener, where it
 * decides what closing the ad does. A plain save shows the interstitial first when one is loaded
 * and writes the file once it closes. The upscale path writes a cache copy and posts it to the
 * waifu2x service in an AsyncTask, then downloads and saves the result. Only after that does it
 * show the ad or dismiss.
 */
package app.jalvelor.screenshot;

import android.support.v4.app.DialogFragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shows the screenshot for one code and saves it, either as is or after a waifu2x upscale with
 * scale 2 and denoise 2. Call setCode before the view is created, because initViews builds the
 * image URL and the title from code. The code is kept in the saved state for a rebuilt dialog.
 */
public class ScreenShotLoadDialog extends DialogFragment implements
        View.OnClickListener {
    private ImageView artImage;
    private TextView emptyText;
    private Button saveButton,saveWaifuButton,closeButton;
    /**
     * Set by setCode or restored in onCreate, and used for the image URL, the title and both saved
     * file names.
     */
    private String code;
    /**
     * Only onClick sets this, before each permission request, so it always reflects the last save
     * button pressed.
     */
    private boolean saveWaifu = false;

    /**
     * Stays null unless initViews started an ad load, and every use checks both null and isLoaded
     * before showing it.
     */
    private InterstitialAd interstitialAd;

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the standard dialog from DialogFragment and only changes its title handling.
        Dialog dialog = null;
        dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            /* No Title 적용 */
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            /* No Title 적용 */
            setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        }
        return dialog;
    }

    /**
     * Both save paths read the bitmap back out of artImage, so they rely on this load having
     * succeeded; onSuccess is where the save buttons are made visible.
     */
    private void initViews(View v) {

        saveButton = (Button) v.findViewById(R.id.btn_save);
        saveWaifuButton = (Button) v.findViewById(R.id.btn_save_waifu);
        closeButton = (Button) v.findViewById(R.id.btn_close);
        saveButton.setOnClickListener(this);
        saveWaifuButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);




        emptyText = (TextView) v.findViewById(R.id.txt_empty);
        artImage =  (ImageView) v.findViewById(R.id.img_art);

        // Locale.getDefault has no effect here because the only argument is a %s string, so the
        // URL is the same in every locale.
        String url = String.format(Locale.getDefault(), "http://screenshots.example/uploads/%s.jpg", code);

        TextView titleText = (TextView) v.findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.codeNo)+" : "+code);

        Picasso.with(getActivity()).load(url).into(artImage, new Callback() {
            @Override
            public void onError() {
                // On failure the empty message takes the image's place and the save buttons are
                // not touched.
                emptyText.setVisibility(View.VISIBLE);
                artImage.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onSuccess() {
                saveButton.setVisibility(View.VISIBLE);
                saveWaifuButton.setVisibility(View.VISIBLE);
            }
        });

        // An ad is loaded only when neither the permanent nor the daily removal preference is set.
        if(!AppPreferences.isAdRemoved(getActivity())
                &&!AppPreferences.isAdRemovedToday(getActivity())) {
            loadInterstitialAd();
        }


    }

    /**
     * Loading runs asynchronously, so the ad can only be shown later, once isLoaded reports true
     * at the moment a save starts or finishes.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // The ad appears at a different point on each path. For a plain save it is shown
                // before anything is written, so closing it runs saveCapture. For the upscaled
                // save the file already exists, so closing it only calls dismiss().
                if(saveWaifu)
                    dismiss();
                else
                    saveCapture();
            }

            // A failed load leaves isLoaded false, so both save paths skip the ad and save or
            // dismiss directly.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // dismissAllowingStateLoss still closes the dialog when called after the state has
                // been saved.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_save:
                // The flag must be set before requestPermission, because the grant callback and
                // later onAdClosed both read it.
                saveWaifu = false;

                requestPermission();

                break;
            case R.id.btn_save_waifu:
                saveWaifu = true;

                requestPermission();

                break;
        }
    }

    /**
     * Work continues only in onPermissionGranted; a denial does nothing here beyond the library
     * showing the denied message.
     */
    private void requestPermission() {
        com.gun0912.tedpermission.TedPermission.with(getActivity())
                .setPermissionListener(new com.gun0912.tedpermission.PermissionListener() {
                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }

                    @Override
                    public void onPermissionGranted() {

                        if (saveWaifu) {
                            // 이미지 복사하고 저장
                            saveTempAndUpscale();
                        } else {

                            // When no ad is ready, the save runs at once instead of waiting for
                            // onAdClosed.
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                saveCapture();
                            }
                        }
                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .check();
    }

    /**
     * The file name is "newleaf_", a 15-character yyyyMMdd_HHmmss timestamp, "_code_", the code
     * and ".jpg". After writing, it reports the absolute path and asks the media scanner to index
     * the file before dismissing.
     */
    private void saveCapture() {
        try {
            // If the drawable is not a BitmapDrawable, the exception lands in the outer catch and
            // shows the failure toast.
            Bitmap bitmap = ((BitmapDrawable)artImage.getDrawable()).getBitmap();
            String fname = "newleaf_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + "_code_" + code + ".jpg";
            File file = new File(AppPreferences.getCaptureDir(AnimalApplication.getInstance()), fname);
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting, so the saved copy loses as little as
                // the format allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Toast.makeText(getActivity(), file.getAbsolutePath() + " " + getString(R.string.save_success), Toast.LENGTH_LONG).show();

            // ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to add the new
            // file so gallery apps can list it.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));

            Logger.debug("FragmentScreenShotLoadDialog","saveCapture:"+file);

            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.save_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the displayed bitmap to temp.jpg in the cache directory, replacing any earlier copy,
     * so upscaleImage has a file to post.
     */
    private void saveTempAndUpscale() {
        try {
            Bitmap bitmap = ((BitmapDrawable)artImage.getDrawable()).getBitmap();

            File file = new File(AnimalApplication.getInstance().getCacheDir(), "temp.jpg");
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            upscaleImage(file);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.save_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 이미지 Upscale
     */
    private void upscaleImage(File file) {
        // onPreExecute and onPostExecute run on the main thread, and the upload, parsing and
        // download in doInBackground run off it.
        new AsyncTask<Void,Void,Boolean>() {

            private com.afollestad.materialdialogs.MaterialDialog progressDialog;

            @Override
            protected void onPreExecute() {

                com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
                builder.content(R.string.loading);
                builder.progress(true, 0);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);
                // Because the progress dialog cannot be cancelled by back or outside touches, it
                // blocks the screen until onPostExecute dismisses it.
                progressDialog = builder.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                String downloadUrl = null;
                try {
                    InputStream is = uploadImage(file);

                    // Passing the service address as the base URI lets attr("abs:href") below turn
                    // relative links into absolute ones.
                    org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(is, "UTF-8", "https://waifu2x.booru.pics");

                    ArrayList<org.jsoup.nodes.Element> hrefs = doc.body().getElementsByTag("a");
                    if (hrefs != null) {
                        for (org.jsoup.nodes.Element href : hrefs) {
                            // Takes the first anchor whose text() contains "JPG" as the result link
                            // and stops searching.
                            if (href != null && href.text().contains("JPG")) {
                                downloadUrl = href.attr("abs:href");
                                break;
                            }
                        }
                    }

                    Logger.info("FragmentScreenShotLoadDialog", "downloadUrl:" + downloadUrl);

                    // When no link is found, the file name is cut out of the raw page text
                    // instead.
                    if(downloadUrl == null) {
                        String text = doc.outerHtml();
                        if (text != null) {

                            Logger.info("FragmentScreenShotLoadDialog", "text:" + text);

                            // Takes the 41 characters before the last "s2_n2" plus the 5 of the
                            // marker itself. For example, an index of 200 gives substring(159,
                            // 205), a 46-character name that goes into the outfiles URL.
                            int index = text.lastIndexOf("s2_n2");
                            String fileName = text.substring((index - 41), (index + 5));
                            downloadUrl = String.format("https://waifu2x.booru.pics/outfiles/%s.jpg", fileName);

                            Logger.warn("FragmentScreenShotLoadDialog", "downloadUrl:" + downloadUrl);

                            // Waits 2000 ms before the download below, and only this fallback path
                            // waits.
                            SystemClock.sleep(2000);
                        }
                    }



                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the upload or parsing clears downloadUrl, so the download is
                    // skipped and the task returns false.
                    downloadUrl = null;
                }

                if(downloadUrl != null){

                    try {
                        String fname = "newleaf_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + "_waifu2x_" + code + ".jpg";
                        // Picasso's get() loads synchronously, which works here because
                        // doInBackground runs off the main thread.
                        Bitmap bitmap = Picasso.with(getActivity()).load(downloadUrl).get();

                        File savedFile = new File(AppPreferences.getCaptureDir(AnimalApplication.getInstance()), fname);
                        OutputStream fos = null;
                        try {
                            fos = new FileOutputStream(savedFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedFile)));

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Each failure while saving clears downloadUrl, since the task reports
                            // its result through that variable.
                            downloadUrl = null;
                        } finally {
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                downloadUrl = null;
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        downloadUrl = null;
                    }
                }

                // True only when a URL was found and the file was written and closed without an
                // exception.
                return downloadUrl != null ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                try {
                    if(progressDialog != null)
                        progressDialog.dismiss();

                    // A failed upscale only shows the failure toast and leaves the dialog open so
                    // the user can try again.
                    if (isSuccess) {
                        Toast.makeText(getActivity(), getString(R.string.save_success), Toast.LENGTH_LONG).show();

                        // On this path the file is already saved. Because saveWaifu is true,
                        // closing the ad only calls dismiss().
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            dismiss();
                        }
                    }
                    else
                        Toast.makeText(getActivity(), R.string.save_failure, Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    // Exceptions here are only logged, and the dialog stays as it is.
                    e.printStackTrace();
                }
            }

            // Builds a multipart/form-data POST by hand: the "img" file part, then "denoise" 2,
            // "scale" 2 and an empty "submit" field, then the closing boundary. The parts are
            // written in the same order their lengths are summed into len, so the declared
            // Content-Length matches the bytes sent.
            public InputStream uploadImage(File imageFile) throws IOException {
                String fileName = imageFile.getName();
                // The boundary is the millisecond clock in hexadecimal, so two uploads made in
                // different milliseconds get different boundaries.
                String boundary = Long.toHexString(System.currentTimeMillis());
                String CRLF = "\r\n";
                String charset = "UTF-8";
                HttpsURLConnection connection = (HttpsURLConnection) new URL("https://waifu2x.booru.pics/Home/upload").openConnection();

                String hyphens = "--";
                int MAX_BUFFER_SIZE = 1024;

                String PARAMPREFIX = hyphens + boundary + CRLF;
                String closingBoundary = hyphens + boundary + hyphens + CRLF;

                String FILE_HEADER_PARAM = PARAMPREFIX
                        + "Content-Disposition: form-data; name=\"img\"; filename=\""
                        + fileName
                        + "\""
                        + CRLF
                        + "Content-Type: image/jpeg" + CRLF + CRLF;

                StringBuilder paramBuilder = new StringBuilder();
                // The leading CRLF ends the file bytes before the next boundary line.
                paramBuilder.append(CRLF).append(PARAMPREFIX);
                paramBuilder.append("Content-Disposition: form-data; name=\"denoise\"");
                paramBuilder.append(CRLF).append(CRLF).append("2");
                paramBuilder.append(CRLF).append(PARAMPREFIX);
                paramBuilder.append("Content-Disposition: form-data; name=\"scale\"");
                paramBuilder.append(CRLF).append(CRLF).append("2");
                paramBuilder.append(CRLF).append(PARAMPREFIX);
                paramBuilder.append("Content-Disposition: form-data; name=\"submit\"");
                // Ends with two CRLFs, the blank line after the header and the line break before
                // the closing boundary, so the submit value is empty.
                paramBuilder.append(CRLF).append(CRLF);


                // Counts characters, which equals bytes here because every header and field is
                // ASCII. For example, an 11-character boundary gives PARAMPREFIX 15 and closingBoundary 17
                // characters, and a 100000-byte file adds exactly 100000.
                long len = FILE_HEADER_PARAM.length() + paramBuilder.length()
                        + imageFile.length() + closingBoundary.length();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("Content-Length", len + "");
                Logger.debug("FragmentScreenShotLoadDialog", "Content-Length:" + len);
                connection.setDoOutput(true);

                DataOutputStream dos = new DataOutputStream(
                        connection.getOutputStream());

                // autoFlush only acts on println, printf and format, not append, which is why
                // every append below is followed by an explicit flush.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(dos, charset), true);

                // Flushing the header through the writer before raw bytes go to dos keeps the
                // header ahead of the file data in the stream.
                writer.append(FILE_HEADER_PARAM).flush();

                FileInputStream fileInput = new FileInputStream(imageFile);

                byte[] buffer = new byte[MAX_BUFFER_SIZE];
                int bytesRead = 0;

                do {
                    //write file data
                    bytesRead = fileInput.read(buffer);
                    if (bytesRead != -1) {
                        dos.write(buffer, 0, bytesRead);
                    }

                } while (bytesRead != -1);
                fileInput.close();

                // Flushing dos before the writer appends again keeps the file bytes ahead of the
                // trailing fields.
                dos.flush();

                writer.append(paramBuilder.toString()).flush();

                writer.append(closingBoundary).flush();


                // dos.size counts every byte that passed through dos, including the writer's text,
                // so it can be compared with the declared len.
                Logger.debug("FragmentScreenShotLoadDialog", "outputLength :" + dos.size());

                // Reading the response completes the request, and the caller parses this stream
                // and then closes it.
                return connection.getInputStream();
            }

        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the code saved by onSaveInstanceState, because a dialog rebuilt by the system
        // never receives setCode.
        if (savedInstanceState != null)
            code = savedInstanceState.getString("code");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_screenshot_load, container, false);
        // initViews needs code here, which has already been restored in onCreate when the dialog
        // is rebuilt.
        initViews(v);
        return v;
    }



}
