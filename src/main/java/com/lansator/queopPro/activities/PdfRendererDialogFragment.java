/*
 * Gives the respondent a full-screen, scrollable dialog with every page of a PDF. A caller first
 * runs downloadPdf off the UI thread, then passes the returned file's path to newInstance. The
 * path travels in the fragment's arguments, and onCreateView draws each page into a bitmap as wide
 * as the screen, stacked top to bottom. onStart then stretches the dialog window over the whole
 * screen.
 */
package com.lansator.queopPro.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import com.lansator.queopPro.helper.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the pages of the terms PDF. Every touch on it tells the host, so that the survey's
 * restart timeout is pushed back while the respondent reads.
 */
public class PdfRendererDialogFragment extends DialogFragment {

    public interface OnPdfInteractionListener {
        void onPdfModalInteraction();
    }

    /**
     * Downloads the PDF into the cache directory. It does network I/O: call it off the UI thread.
     */
    public static File downloadPdf(Context context, String url) throws IOException {
        // Each download writes to this same cache path, so the dialog only ever shows the latest
        // file.
        File file = new File(context.getCacheDir(), "terminos.pdf");
        try (InputStream in = new URL(url).openStream()) {
            FileUtils.copy(in, file);
        }
        return file;
    }

    /**
     * The path is kept in the arguments rather than a field, so the framework hands it back if it
     * rebuilds the fragment.
     */
    public static PdfRendererDialogFragment newInstance(String absolutePath) {
        PdfRendererDialogFragment fragment = new PdfRendererDialogFragment();
        Bundle args = new Bundle();
        args.putString("path", absolutePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout paginas = new LinearLayout(getContext());
        paginas.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(paginas);
        int ancho = getResources().getDisplayMetrics().widthPixels;
        // Try-with-resources closes the renderer and the descriptor once every page is drawn; the
        // bitmaps stay in their views. If opening or drawing throws, the dialog shows the pages
        // drawn so far, or none.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(getArguments().getString("path")),
                ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(pfd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page pagina = renderer.openPage(i);
                // Height keeps the page's aspect ratio, multiplying before the integer division: a
                // 1080-pixel screen and a 612x792 page give 1080*792/612 = 1397 pixels.
                Bitmap bitmap = Bitmap.createBitmap(ancho, ancho * pagina.getHeight() / pagina.getWidth(),
                        Bitmap.Config.ARGB_8888);
                // The page is drawn on transparent pixels.
                bitmap.eraseColor(Color.WHITE);
                // With no clip and no transform, the renderer scales the page to fill the whole
                // bitmap.
                pagina.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so this close must come before
                // openPage on the next index.
                pagina.close();
                ImageView imagen = new ImageView(getContext());
                imagen.setAdjustViewBounds(true);
                imagen.setImageBitmap(bitmap);
                paginas.addView(imagen);
            }
        } catch (IOException e) {
            Log.e("PDF_ERROR", "No se pudo abrir el PDF.", e);
        }
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A host that does not implement the listener still gets a working dialog, just
                // without the notifications.
                if (getActivity() instanceof OnPdfInteractionListener) {
                    ((OnPdfInteractionListener) getActivity()).onPdfModalInteraction();
                }
                // The scroll view still scrolls.
                return false;
            }
        });
        return scroll;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists only after the dialog is built, so its size is set here and
        // not in onCreateView.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
