/*
 * Fragment that reads two numbers, AFP and β-HCG, and applies threshold rules to pick one of two
 * results, which it passes to the host through showBaby. Text watchers copy each field's trimmed
 * text into aFPstr and hCGstr, and rule uses these only for its empty checks. onCreateView
 * inflates the layout before initView looks up views and before initValue attaches listeners that
 * depend on them. The host activity must be a ToolActivityBaby, or the casts in rule throw
 * ClassCastException.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

public class ToolActivityTSFragment extends Fragment {
	private View view;
	private View babyView;
	private String aFPstr;
	private String hCGstr;
	private EditText AFPedit;
	private EditText HCGedit;
	private TextView tips;
	private Button btn;
    /**
     * Rule text shown in the tips view. When cases overlap, the branch order in rule decides the
     * outcome, not this text.
     */
    private final String Tips = "AFP为甲型胎儿蛋白\nβ-HCG为人类绒毛促性腺激素\n当AFP值<1,且HCG值>0.5时:有95%的可能是女宝宝\n当AFH值>1,且HCG值<0.5时:有95%的可能是男宝宝\n当0.5<HCG值	<1,需看AFP值:\n当AFH值>1,可能是男宝宝\n当AFP值<1,可能是女宝宝\n两个值都>1时,可能是男宝宝\n两个值都<1时,可能是女宝宝";

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_tool_ts_bg, container, false);
		initView();
		initValue();
		return view;
	}

	private void initView() {
        tips = (TextView) view.findViewById(R.id.tool_ts_tips);
        tips.setText(Tips);
		btn = (Button) view.findViewById(R.id.tool_ts_doit);
		AFPedit = (EditText) view.findViewById(R.id.tool_ts_afp);
		HCGedit = (EditText) view.findViewById(R.id.tool_ts_hcg);
	}

	private void initValue() {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rule();
			}
		});
		// onTextChanged and afterTextChanged both store the same trimmed text, so aFPstr is
		// current after every edit. It stays null until the field is first edited.
		AFPedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				aFPstr = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				aFPstr = s.toString().trim();
			}
		});
		HCGedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hCGstr = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				hCGstr = s.toString().trim();
			}
		});
	}

	// showBaby(1): boy, showBaby(2): girl
	private void rule() {
		// A field that was never edited leaves its string null, and a field holding only spaces
		// trims to empty. Both cases show the empty-value toast, and AFP is checked first.
		if (aFPstr == null || aFPstr.length() < 1) {
			Utils.showMessageToast(getActivity(), "AFP值不能为空");
		} else if (hCGstr == null || hCGstr.length() < 1) {
			Utils.showMessageToast(getActivity(), "β-HCG值不能为空");
		} else {
			// Parses the EditText text again rather than the cached string; both are trimmed, so
			// they match.
			float AFP;
			float HCG;
			try {
				AFP = Float.parseFloat(AFPedit.getText().toString().trim());
				HCG = Float.parseFloat(HCGedit.getText().toString().trim());
			} catch (NumberFormatException e) {
				Utils.showMessageToast(getActivity(), "请输入有效的数值");
				return;
			}
			// Branches are tried in order and the first match wins. For example, AFP 0.8 with HCG
			// 0.7 meets the first test and gives girl (2) before the 0.5–1 band is reached. Values
			// of exactly 0.5 or 1 fail the strict comparisons, so AFP 1 with HCG 2 matches no
			// branch and ends in the out-of-range toast.
			if (AFP < 1 && HCG > 0.5) {
				((ToolActivityBaby) getActivity()).showBaby(2);
			} else if (AFP > 1 && HCG < 0.5) {
				((ToolActivityBaby) getActivity()).showBaby(1);
			} else if (HCG > 0.5 && HCG < 1) {
				// With AFP exactly 1, neither inner branch matches, and the out-of-range toast is
				// shown.
				if (AFP > 1) {
					((ToolActivityBaby) getActivity()).showBaby(1);
					// Returning here stops the toast after the inner pair from also being shown.
					return;
				} else if (AFP < 1) {
					((ToolActivityBaby) getActivity()).showBaby(2);
					return;
				}
				Utils.showMessageToast(getActivity(), "您输入的值不在范围内");
			} else if (AFP > 1 && HCG > 1) {
				((ToolActivityBaby) getActivity()).showBaby(1);
			} else if (AFP < 1 && HCG < 1) {
				((ToolActivityBaby) getActivity()).showBaby(2);
			} else {
				Utils.showMessageToast(getActivity(), "您输入的值不在范围内");
			}
		}
	}
}
