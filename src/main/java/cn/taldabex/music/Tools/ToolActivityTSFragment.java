/*
 * Reads AFP and β-HCG values typed by the user and validates them. It parses them as floats and
 * asks the hosting ToolActivityBaby to show result code 1 or 2, depending on where the two values
 * fall against the thresholds 0.5 and 1. bindViews must run before bindListeners, because the
 * listeners attach to the views it looks up. Text watchers copy each field's text into afpValue
 * and hcgValue, but calculate uses those copies only for its emptiness checks; the numbers it
 * compares are read again from the fields.
 */
package cn.taldabex.music.Tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

/**
 * 判断男女宝的方法
 */
public class ToolActivityTSFragment extends Fragment {
	
	private View rootView;
	private EditText hcgEdit;
	private EditText afpEdit;
	private TextView tipsView;
	private Button calcButton;

	/**
	 * Shown unchanged in the tips view by bindViews; it restates the threshold rules that
	 * calculate applies.
	 */
	private final String tipsText = "AFP为甲型胎儿蛋白\nβ-HCG为人类绒毛促性腺激素\n当AFH值<1,"
			+ "且HCG值>0.5时:有95%的可能是女宝宝\n当AFH值>1,且HCG值<0.5时:有95%的可能是男宝宝\n当0.5<HCG值\t<1,需看AFH值:\n"
			+ "当AFH值>1,可能是男宝宝\n当AFH值<1,可能是女宝宝\n两个值都>1时,可能是男宝宝\n两个值都<1时,可能是女宝宝";
	
	/**
	 * Latest text of the HCG field, written after every edit; it stays null until the user first
	 * types in the field.
	 */
	String hcgValue;
	
	String afpValue;
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_tangshi_view, container, false);
		
		bindViews();
		bindListeners();
		
		return rootView;
	}

	private void bindViews() {
		tipsView = (TextView) rootView.findViewById(R.id.tangshi_tips);
		tipsView.setText(tipsText);
		
		calcButton = (Button) rootView.findViewById(R.id.js_button);
		
		afpEdit = (EditText) rootView.findViewById(R.id.AFPedit);
		
		hcgEdit = (EditText) rootView.findViewById(R.id.HCGedit);
	}
	
	private void bindListeners() {
		calcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				calculate();
			}
		});
		
		afpEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				 
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				 ToolActivityTSFragment.this.afpValue = editable.toString();
			}
		});
		
		hcgEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				 
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				 ToolActivityTSFragment.this.hcgValue = editable.toString();
			}
		});
		
	}
	
	final void calculate(){
		//当AFH值>1,且HCG值<0.5时,95%是男宝
		
		if(afpValue==null || afpValue.length()<1){
			AppUtils.showToast(getActivity(), "AFP值不能为空");
		}
		else if(hcgValue==null || hcgValue.length()<1){
			AppUtils.showToast(getActivity(), "β-HCG值不能为空");
		}
		else{
			float afp;
			float hcg;
			// Parsing uses the trimmed field text, so " 0.8 " reads as 0.8; any unparsable value
			// shows one toast and returns before any result is shown.
			try {
				afp = Float.parseFloat(afpEdit.getText().toString().trim());
				hcg = Float.parseFloat(hcgEdit.getText().toString().trim());
			} catch (NumberFormatException e) {
				AppUtils.showToast(getActivity(), "请输入有效的数值");
				return;
			}
			
			// Branches are tested in order and the first match wins, e.g. afp 0.8 and hcg 0.7 give
			// 2, while afp 1.5 and hcg 0.3 give 1; a value exactly on a threshold, such as afp 1
			// with hcg 0.7, matches no branch and nothing is shown. The host activity must be a
			// ToolActivityBaby or the cast throws ClassCastException.
			if(afp<1 && hcg>0.5){
				((ToolActivityBaby)getActivity()).showGender(2);
			}
			else if(afp>1 && hcg<0.5){
				((ToolActivityBaby)getActivity()).showGender(1);
			}
			else if(hcg>0.5 && hcg<1){
				//当AFH值>1,可能是男宝宝
				if(afp>1){
					((ToolActivityBaby)getActivity()).showGender(1);
				}
				//当AFH值<1,可能是女宝宝
				else if(afp<1){
					((ToolActivityBaby)getActivity()).showGender(2);
				}
			}
			else if(afp>1 && hcg>1){
				((ToolActivityBaby)getActivity()).showGender(1);
			}
			else if(afp<1 && hcg<1){
				((ToolActivityBaby)getActivity()).showGender(2);
			}
		}
	}
}
