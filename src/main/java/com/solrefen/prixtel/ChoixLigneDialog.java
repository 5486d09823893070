/*
 * Modal dialog that lists mobile line names and passes the checked index to an
 * OnSubmitClickListener. The constructor inflates the layout and finds the index of the
 * preselected line. It then wires row taps and the submit button, sets the adapter and checks the
 * preselected row.
 */
package com.solrefen.prixtel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.solrefen.prixtel.adapter.ChoixLigneAdapter;

import java.util.List;

public class ChoixLigneDialog extends Dialog {

	private ListView mListView;
	private Button mBtnSubmit;
	/**
	 * Index of selectedLine in the list, or -1 when selectedLine is null or absent; the match
	 * ignores case and the first hit wins, so ["A","b"] with "B" gives 1.
	 */
	private int positionSelected;

	public interface OnSubmitClickListener {
		public void onClick(int position);
	}

	public ChoixLigneDialog(final Context context, int themeResId,
			final boolean cancelable, final List<String> listLinesMobiles,
			String selectedLine, final OnSubmitClickListener submitClickListener) {
		super(context, themeResId);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choix_ligne);

		setCancelable(cancelable);

		mListView = (ListView) findViewById(R.id.list_choix_ligne);
		mBtnSubmit = (Button) findViewById(R.id.btn_choix_ligne);
		positionSelected = -1;
		
		if ( selectedLine != null )
		{
			for(int i = 0;i < listLinesMobiles.size();i++)
			{
				if ( listLinesMobiles.get(i).equalsIgnoreCase(selectedLine) )
				{
					positionSelected = i;
					break;
				}
					
			}
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap only checks the row; nothing is reported until the submit button is
				// pressed.
				mListView.setItemChecked(position, true);

			}
		
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int position = mListView.getCheckedItemPosition();
				// Resubmitting the preselected row cancels instead of reporting. When nothing was
				// preselected and no row is checked, both values are -1, so a cancelable dialog
				// cancels rather than showing the toast.
				if ( cancelable && positionSelected == position )
					cancel();
				else
				{
					// A negative position means no row is checked; the dialog itself is not
					// dismissed in this handler.
					if ( position >= 0 )
					{
						if ( submitClickListener != null )
							submitClickListener
									.onClick(mListView.getCheckedItemPosition());
					}
					else
						Toast.makeText(context, context.getString(R.string.no_ligne_selected), Toast.LENGTH_SHORT).show();
				}
			}
		});

		ChoixLigneAdapter mAdapter = new ChoixLigneAdapter(context, listLinesMobiles);
		mListView.setAdapter(mAdapter);
		
		if ( positionSelected > -1)
			 mListView.setItemChecked(positionSelected, true);
			
	}

}
