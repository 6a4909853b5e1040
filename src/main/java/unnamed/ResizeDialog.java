/*
 * Builds its list in code and reports each click to whichever of its two listeners are set, giving
 * both the same position. A screen sets the checked row and the listeners, then shows the dialog;
 * a click leaves it open.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Picks a resize percentage: nine rows, 20 % to 100 %, the remembered row checked. A chosen row is
 * reported by its position (0..8); closing the dialog without a choice reports -1 to the size
 * listener.
 */
public class ResizeDialog extends Dialog {
    public interface OnPercentSelectedListener {
        void onPercentSelected(int position);
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(int position);
    }

    private final ListView list;
    private OnPercentSelectedListener percentListener;
    private OnSizeSelectedListener sizeListener;
    private boolean chosen;

    public ResizeDialog(Context context) {
        super(context);
        setTitle("Resize video");
        String[] rows = new String[9];
        // Row i reads 20 + 10·i: row 0 is "20 %", row 8 is "100 %".
        for (int i = 0; i < rows.length; i++) rows[i] = (20 + 10 * i) + " %";
        list = new ListView(context);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            chosen = true;
            if (percentListener != null) percentListener.onPercentSelected(position);
            if (sizeListener != null) sizeListener.onSizeSelected(position);
        });
        setContentView(list);
        // Runs for back or an outside touch, not for dismiss(); chosen stops a cancel after a
        // click from also sending -1.
        setOnCancelListener(dialog -> {
            if (!chosen && sizeListener != null) sizeListener.onSizeSelected(-1);
        });
    }

    public void setSelectedPosition(int position) {
        list.clearChoices();
        // A negative position leaves no row checked.
        if (position >= 0) list.setItemChecked(position, true);
    }

    public void setOnPercentSelectedListener(OnPercentSelectedListener listener) {
        percentListener = listener;
    }

    public void setOnSizeSelectedListener(OnSizeSelectedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void show() {
        // Reset on each showing, so a reused dialog still reports -1 if this time it closes
        // without a choice.
        chosen = false;
        super.show();
    }
}
