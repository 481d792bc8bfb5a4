/*
 * Shows a message box as an activity, configured entirely by Intent extras: act, Title, Msg,
 * CancelFlag and an optional DeleteID. CancelFlag "0" hides the cancel button. The confirm action
 * depends on act, and cancel only finishes. For DeleteDaPeiReView, confirming returns the ID to
 * the caller as an activity result.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatDialog extends Activity implements View.OnClickListener {
    LinearLayout mshow_floatdialog_CancelBtn;
    LinearLayout mshow_floatdialog_SureBtn;
    TextView mshow_floatdialog_Title;
    TextView mshow_floatdialog_MessageContent;
    RelativeLayout mshow_floatdialog_SureLayout;
    RelativeLayout mshow_floatdialog_CancelLayout;
    String act;
    String Title;
    String Msg;
    String CancelFlag;
    String ID;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_floatdialog);
        mshow_floatdialog_MessageContent = findViewById(R.id.show_floatdialog_MessageContent);
        mshow_floatdialog_Title = findViewById(R.id.show_floatdialog_Title);
        mshow_floatdialog_SureLayout = findViewById(R.id.show_floatdialog_SureLayout);
        mshow_floatdialog_CancelLayout = findViewById(R.id.show_floatdialog_CancelLayout);
        mshow_floatdialog_SureBtn = findViewById(R.id.show_floatdialog_SureBtn);
        mshow_floatdialog_CancelBtn = findViewById(R.id.show_floatdialog_CancelBtn);
        // Callers must supply act and CancelFlag, since equals is called on both.
        Bundle bundle = this.getIntent().getExtras();
        this.act = bundle.getString("act");
        this.Title = bundle.getString("Title");
        this.Msg = bundle.getString("Msg");
        this.CancelFlag=bundle.getString("CancelFlag");
        // Defaults to "", so DeleteDaPeiReView without a DeleteID returns "SureDelete," with
        // nothing after the comma.
        this.ID="";
        if(bundle.getString("DeleteID")!=null)
            this.ID=bundle.getString("DeleteID");
        this.mshow_floatdialog_Title.setText(Title);
        this.mshow_floatdialog_MessageContent.setText(Msg);
        // Any value other than "0" keeps both buttons visible.
        if(CancelFlag.equals("0"))//只有一个确定按钮；
            this.mshow_floatdialog_CancelLayout.setVisibility(View.GONE);
        mshow_floatdialog_SureBtn.setOnClickListener(this);
        mshow_floatdialog_CancelBtn.setOnClickListener(this);
    }
    private void SureDo(){
        // Unknown act values fall through to a plain finish.
        if(act.equals("MoneyTiXianSuccess")){
          Intent intent=new Intent(FloatDialog.this,MyTiXianOrders.class);
          startActivity(intent);
          finish();
        }
        else if(act.equals("MoneyTiXianFailure")){
            finish();
        }
        else if(act.equals("DeleteDaPeiReView")){
            // Example: DeleteID "42" yields the result string "SureDelete,42" with RESULT_OK, for
            // a caller that started this activity for a result.
            Intent i = new Intent();
            i.putExtra("result","SureDelete,"+ID);
            setResult(RESULT_OK,i);
            finish();
        }
        else
            finish();
    }
    /**
     * Finishes without setResult, so a caller waiting for a result gets RESULT_CANCELED.
     */
    private void CandelDo(){
        finish();
    }
    /**
     * Returning true consumes every touch event that reaches the activity itself.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_floatdialog_SureBtn:
                SureDo();
                break;
            case R.id.show_floatdialog_CancelBtn:
                CandelDo();
                break;
            default:
                break;
        }

    }
}
