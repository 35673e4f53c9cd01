/*
 * Builds the editor for one text: a copy of the given TextData (or a new white one), a row of font
 * buttons and a row of colour swatches, both made in code. Each button sets the copy's font or
 * colour and calls mark, which repaints both rows by position, so child i of each row must match
 * FONTS[i] and COLORS[i]. OK reads the words from the field and hands the copy to
 * fontChoosedListener, which must be set by then.
 */
package com.privodor.canvastext;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privodor.pipcamera.R;

/**
 * Edits a text: its words, font and colour. The argument "text_data" is the text to edit, if any;
 * OK hands the result to fontChoosedListener.
 */
public class FontFragment extends Fragment {

    public interface FontChoosedListener {
        void onFontChoosed(TextData textData);
    }

    static final String[] FONTS = {"sans-serif", "serif", "monospace", "cursive"};
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    public FontChoosedListener fontChoosedListener;
    private TextData data;
    private LinearLayout fontRow, colorRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font, container, false);
        // Works on a copy, so edits never touch the caller's TextData before OK.
        TextData given = getArguments() == null ? null : (TextData) getArguments().getSerializable("text_data");
        data = given != null ? new TextData(given) : new TextData();
        if (given == null) {
            data.textPaint.setColor(Color.WHITE);
        }
        final EditText text = view.findViewById(R.id.font_text);
        text.setText(data.message);
        fontRow = view.findViewById(R.id.font_list);
        colorRow = view.findViewById(R.id.font_colors);
        for (int i = 0; i < FONTS.length; i++) {
            final String family = FONTS[i];
            Button font = new Button(getActivity());
            font.setText("Aa");
            font.setTypeface(Typeface.create(family, Typeface.NORMAL));
            font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fontFamily is kept alongside the typeface because TextData rebuilds its
                    // typeface from that name when deserialised.
                    data.fontFamily = family;
                    data.textPaint.setTypeface(Typeface.create(family, Typeface.NORMAL));
                    mark();
                }
            });
            fontRow.addView(font, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        for (final int color : COLORS) {
            View swatch = new View(getActivity());
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.textPaint.setColor(color);
                    mark();
                }
            });
            colorRow.addView(swatch, new LinearLayout.LayoutParams(0, (int) (40 * getResources().getDisplayMetrics().density), 1));
        }
        // Marks the starting font and colour before any tap.
        mark();
        view.findViewById(R.id.font_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read only here, so its text reaches data just on OK.
                data.message = text.getText().toString();
                fontChoosedListener.onFontChoosed(data);
            }
        });
        return view;
    }

    // Marks the chosen font by its background and the chosen colour by a smaller swatch.
    private void mark() {
        for (int i = 0; i < FONTS.length; i++) {
            // One background colour marks the chosen font and another the rest.
            fontRow.getChildAt(i).setBackgroundColor(FONTS[i].equals(data.fontFamily) ? 0xFFFF9800 : 0xFF546E7A);
        }
        for (int i = 0; i < COLORS.length; i++) {
            View swatch = colorRow.getChildAt(i);
            swatch.setBackgroundColor(COLORS[i]);
            // Exact colour match: a text whose colour is not in COLORS has no swatch shrunk.
            boolean chosen = COLORS[i] == data.textPaint.getColor();
            swatch.setScaleX(chosen ? 0.6f : 1f);
            swatch.setScaleY(chosen ? 0.6f : 1f);
        }
    }
}
