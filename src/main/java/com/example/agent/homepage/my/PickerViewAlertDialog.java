/*
 * Wraps a bottom-anchored AlertDialog holding a PickerView filled with the given strings. The
 * picker's select listener records the latest choice in selectValue. Pressing OK cancels the
 * dialog and sends that value to the caller's Handler in a Message whose data Bundle carries it
 * under the key "selectValue", while Cancel only closes the dialog. Each show() call builds and
 * displays a new dialog.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.example.fubaagent.R;

import java.util.List;

/**
 * pickerView 的alertDialog
 */
public class PickerViewAlertDialog {

    private AlertDialog myDialog = null;
    private Context mcontext;
    private List<String> data = null;
    private Handler hdlBack;
    /**
     * Holds the most recent picker selection; if OK is pressed before any selection event, the
     * empty string is sent.
     */
    private String selectValue = "";

    public PickerViewAlertDialog(Context context, List<String> temData,
                                 Handler hdl) {
        this.mcontext = context;
        this.data = temData;
        this.hdlBack = hdl;
    }

    public void show() {

        View myView = LayoutInflater.from(this.mcontext).inflate(R.layout.dlg_pickerview, null);
        myDialog = new AlertDialog.Builder(mcontext).create();
        myDialog.getWindow().setGravity(Gravity.BOTTOM);
        myDialog.show();
        // The custom layout is set on the window after show(), so the picker and buttons are
        // looked up from the window afterwards.
        myDialog.getWindow().setContentView(myView);
        PickerView lepckv_item = (PickerView) myDialog.getWindow().findViewById(R.id.pckv_item);
        lepckv_item.setData(data);
        lepckv_item.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                Log.d("您选择了", text);
                selectValue = text;

            }
        });
        myDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
                Bundle b = new Bundle();
                b.putString("selectValue", selectValue);
                Message msg = new Message();
                msg.setData(b);
                hdlBack.sendMessage(msg);
            }
        });
        myDialog.getWindow().findViewById(org.devio.takephoto.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
            }
        });
    }
}
