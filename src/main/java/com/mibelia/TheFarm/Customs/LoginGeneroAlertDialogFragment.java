/*
 * Shows a dialog fragment whose title comes from the arguments set by newInstance, and lists two
 * fixed choices. A tap writes the chosen text into the host activity's EditText.
 */
package com.mibelia.TheFarm.Customs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.mibelia.TheFarm.R;

/**
 * Gender choice for Registro. The chosen text goes into the activity's EditText eGenero; Registro
 * compares it with "Hombre", so the texts are fixed.
 */
public class LoginGeneroAlertDialogFragment extends DialogFragment {

    private static final String[] GENEROS = {"Hombre", "Mujer"};

    public static LoginGeneroAlertDialogFragment newInstance(String title) {
        LoginGeneroAlertDialogFragment fragment = new LoginGeneroAlertDialogFragment();
        Bundle args = new Bundle();
        // The title lives in the arguments bundle, which the framework keeps when it recreates the
        // fragment, so onCreateDialog can still read it.
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(GENEROS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host activity must hold an EditText with id eGenero; which is the
                        // tapped row, and it indexes GENEROS directly.
                        EditText genero = (EditText) getActivity().findViewById(R.id.eGenero);
                        genero.setText(GENEROS[which]);
                    }
                })
                .create();
    }
}
