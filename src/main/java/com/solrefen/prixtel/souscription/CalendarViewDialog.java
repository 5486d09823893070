/*
 * Shows a dialog with a calendar in which only the dates of a given list of yyyy-MM-dd strings can
 * be picked. The constructor parses the strings, bounds the calendar around the first and last of
 * them, highlights them, and registers the dialog itself as the filter. Picking an allowed date
 * closes the dialog and passes the date to the caller's listener, while any other date shows a
 * toast.
 */
package com.solrefen.prixtel.souscription;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Toast;

import com.solrefen.prixtel.R;
import com.solrefen.utilis.DateUtilities;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;
import java.util.List;

public class CalendarViewDialog extends Dialog implements CalendarPickerView.DateSelectableFilter {

    private List<Date> listDatePorta;

    public static interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public CalendarViewDialog(final Context context, List<String> listStringDatePorta, final OnDateSelectedListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar_view);
        setCancelable(true);

        listDatePorta = DateUtilities.getCollectionDatesFromListStringDates(listStringDatePorta, "yyyy-MM-dd");

        CalendarPickerView calendarViewDialog = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendarViewDialog.setDateSelectableFilter(this);
        calendarViewDialog.setDrawingCacheBackgroundColor(context.getResources().getColor(R.color.btn_pressed_color_custom_blue));
        // The range runs from one day before the first string to one day after the last, so the
        // list must not be empty, and its first and last entries act as the bounds.
        calendarViewDialog.init(DateUtilities.addDays(listStringDatePorta.get(0), "yyyy-MM-dd", -1),
                DateUtilities.addDays(listStringDatePorta.get(listStringDatePorta.size() - 1), "yyyy-MM-dd", 1))
                .withHighlightedDates(listDatePorta);

        calendarViewDialog.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                CalendarViewDialog.this.cancel();

                if (listener != null)
                    listener.onDateSelected(date);
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        calendarViewDialog.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {

            @Override
            public void onInvalidDateSelected(Date date) {
                Toast.makeText(context, "Veuillez choisir une date parmi celles en vertes !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean isDateSelectable(Date date) {
        // A linear scan: a date is selectable only when it equals a parsed entry exactly, time
        // included.
        for (int i = 0; i < listDatePorta.size(); i++) {
            if (date.compareTo(listDatePorta.get(i)) == 0)
                return true;
        }

        return false;
    }

}
