/*
 * Lets the user type a search term or pick one of up to five remembered terms, then hands the term
 * back to the screen that opened it. The int extra "type" (1 to 5) decides which history list is
 * used, which key in the "history" preferences file stores it, and how the result is delivered.
 * The int extra "position" decides which preferences file receives the chosen term. onCreate runs
 * initView, initData, setData and setListener in that order, because setData needs the views from
 * initView and the type and ids from initData. History is kept as a JSON array string, newest
 * first, and RedBagSearchAdapter shows and deletes entries in the same list object this activity
 * holds.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.redpackage.SearchMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RedBagSearchActivity extends MyBaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    /**
     * One history list per type. Only the list matching type is loaded and used. The adapter is
     * given that same list object, so edits made here or there show up after notifyDataSetChanged.
     */
    private List<String> his_context, sale_his_list, first_list, merchant_list, saleMerchant_list;
    /**
     * position and type come from the launching intent. regionId and salamanId are read from
     * stored preferences and are appended to the history keys, so each region or salesman keeps a
     * separate history.
     */
    private int position, regionId, salamanId, type, number, merchantId;
    private PullToRefreshGridView listView;
    private RedBagSearchAdapter adapter;
    /**
     * Static so that RedBagSearchAdapter can hide it when the last history entry is deleted. It
     * holds the view of the most recently created instance of this screen until that instance is
     * destroyed.
     */
    public static PercentLinearLayout clear_history_layout;
    private SharedPreferences sp;
    private EditText editText_search;
    /**
     * Filled only when type is 3; they are passed unchanged into the bundle sent to
     * SearchMainActivity.
     */
    private String FirstPutMerchantId, imagePath, name, PER, distance, ADDRESS;
    private Button button_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag_search);
        initView();
        initData();
        setData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Clear the shared reference only if it still points at this instance's view, so a newer
        // instance of the screen keeps its own layout.
        if (clear_history_layout == findViewById(R.id.clear_history_layout)) {
            clear_history_layout = null;
        }
        super.onDestroy();
    }

    private void initView() {
        listView = findViewById(R.id.list_search);
        button_search = findViewById(R.id.button_search);
        editText_search = findViewById(R.id.edit_search);
        clear_history_layout = findViewById(R.id.clear_history_layout);
    }

    private void initData() {
        his_context = new ArrayList<>();
        sale_his_list = new ArrayList<>();
        first_list = new ArrayList<>();
        merchant_list = new ArrayList<>();
        saleMerchant_list = new ArrayList<>();
        // Both extras default to 0. A type of 0 matches none of the branches for types 1 to 5
        // below.
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        if (type == 3) {
            editText_search.setHint("搜索商户");
            merchantId = getIntent().getIntExtra("merchantId", 0);
            number = getIntent().getIntExtra("num", 0);
            FirstPutMerchantId = getIntent().getStringExtra("FirstPutMerchantId");
            imagePath = getIntent().getStringExtra("imagePath");
            name = getIntent().getStringExtra("name");
            PER = getIntent().getStringExtra("PER");
            ADDRESS = getIntent().getStringExtra("ADDRESS");
            distance = getIntent().getStringExtra("distance");
        }
        // Missing preferences yield 0, so the history key then ends in 0, for example "history0".
        regionId = getSharedPreferences("address", MODE_PRIVATE).getInt("regionId", 0);
        salamanId = getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0);
    }

    private void setData() {
        // Each branch appends the stored entries to that type's empty list. It shows the
        // clear-history row only when at least one entry exists.
        if (type == 1) {
            his_context = getApkEnableArray(his_context);
            if (his_context.size() > 0) {
                clear_history_layout.setVisibility(PercentLinearLayout.VISIBLE);
            } else {
                clear_history_layout.setVisibility(PercentLinearLayout.GONE);
            }
        } else if (type == 2) {
            sale_his_list = getApkEnableArray(sale_his_list);
            if (sale_his_list.size() > 0) {
                clear_history_layout.setVisibility(PercentLinearLayout.VISIBLE);
            } else {
                clear_history_layout.setVisibility(PercentLinearLayout.GONE);
            }
        } else if (type == 3) {
            first_list = getApkEnableArray(first_list);
            if (first_list.size() > 0) {
                clear_history_layout.setVisibility(PercentLinearLayout.VISIBLE);
            } else {
                clear_history_layout.setVisibility(PercentLinearLayout.GONE);
            }
        } else if (type == 4) {
            merchant_list = getApkEnableArray(merchant_list);
            if (merchant_list.size() > 0) {
                clear_history_layout.setVisibility(PercentLinearLayout.VISIBLE);
            } else {
                clear_history_layout.setVisibility(PercentLinearLayout.GONE);
            }
        } else if (type == 5) {
            saleMerchant_list = getApkEnableArray(saleMerchant_list);
            if (saleMerchant_list.size() > 0) {
                clear_history_layout.setVisibility(PercentLinearLayout.VISIBLE);
            } else {
                clear_history_layout.setVisibility(PercentLinearLayout.GONE);
            }
        }
        // Types 1 and 4 pass regionId and the others pass salamanId. This matches the key suffix
        // saveData uses for the same type, so deletions in the adapter rewrite the same key.
        if (type == 1) {
            adapter = new RedBagSearchAdapter(getApplicationContext(), his_context, type, regionId);
        } else if (type == 2) {
            adapter = new RedBagSearchAdapter(getApplicationContext(), sale_his_list, type, salamanId);
        } else if (type == 3) {
            adapter = new RedBagSearchAdapter(getApplicationContext(), first_list, type, salamanId);
        } else if (type == 4) {
            adapter = new RedBagSearchAdapter(getApplicationContext(), merchant_list, type, regionId);
        } else if (type == 5) {
            adapter = new RedBagSearchAdapter(getApplicationContext(), saleMerchant_list, type, salamanId);
        }
        listView.setAdapter(adapter);
    }

    private void setListener() {
        editText_search.addTextChangedListener(this);
        listView.setOnItemClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search:
                if (button_search != null) {
                // The button shows the search label while the box has text and the cancel label
                // while it is empty (see onTextChanged). With an empty box, a press therefore
                // closes the screen instead of searching.
                if (button_search.getText().equals("搜索")) {
                    // The term is stored in history before search runs, because search may finish
                    // the activity.
                    if (type == 1) {
                        saveData(editText_search.getText().toString(), his_context);
                    } else if (type == 2) {
                        saveData(editText_search.getText().toString(), sale_his_list);
                    } else if (type == 3) {
                        saveData(editText_search.getText().toString(), first_list);
                    } else if (type == 4) {
                        saveData(editText_search.getText().toString(), merchant_list);
                    } else if (type == 5) {
                        saveData(editText_search.getText().toString(), saleMerchant_list);
                    }
                    // The field position is passed; it is the value read from the launching
                    // intent.
                    search(position);

                } else {
                    finish();
                }
                }
                break;
            case R.id.clear_history:
                setClearWindow();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even just spaces, switches the button to the search label.
        if (editText_search.getText().toString().length() > 0) {
            button_search.setText("搜索");
        } else {
            button_search.setText("取消");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void search(int position) {
        String patten = editText_search.getText().toString();
        // Types 1, 2, 4 and 5 write the term into a preferences file chosen by position and then
        // close with a result. A position outside the listed values writes nothing, but the screen
        // still closes. Type 3 instead opens SearchMainActivity and stays open to pass its result
        // along.
        if (type == 1) {
            if (position == 1) {
                sp = getSharedPreferences("all", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", patten);
                edit.commit();
            } else if (position == 2) {
                sp = getSharedPreferences("bri", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", patten);
                edit.commit();
            } else if (position == 3) {
                sp = getSharedPreferences("put", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", patten);
                edit.commit();
            }
            // Type 1 returns result code 3 rather than RESULT_OK.
            setResult(3, new Intent(RedBagSearchActivity.this, RedpackageglActivity.class));
            RedBagSearchActivity.this.finish();
        } else if (type == 2) {
            if (position == 1) {
                sp = getSharedPreferences("SaleAll", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", patten);
                edit.commit();
            } else if (position == 2) {
                sp = getSharedPreferences("SaleBri", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", patten);
                edit.commit();
            } else if (position == 3) {
                sp = getSharedPreferences("SalePul", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", patten);
                edit.commit();
            }
            setResult(RESULT_OK);
            RedBagSearchActivity.this.finish();
        } else if (type == 3) {
            Intent intent = new Intent(getApplicationContext(), SearchMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("merchantId", merchantId);
            bundle.putString("MerchantPYName", patten);
            bundle.putInt("num", number);
            bundle.putString("FirstPutMerchantId", FirstPutMerchantId);
            bundle.putString("imagePath", imagePath);
            bundle.putString("name", name);
            bundle.putString("PER", PER);
            bundle.putString("ADDRESS", ADDRESS);
            bundle.putString("distance", distance);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);

        } else if (type == 4) {
            // Type 4 checks positions 2 to 5 and writes under the key storeName instead of
            // MerchantPYName.
            if (position == 3) {
                sp = getSharedPreferences("stay", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", patten);
                edit.commit();
            } else if (position == 5) {
                sp = getSharedPreferences("already", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", patten);
                edit.commit();
            } else if (position == 4) {
                sp = getSharedPreferences("reset", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", patten);
                edit.commit();
            } else if (position == 2) {
                sp = getSharedPreferences("audi", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", patten);
                edit.commit();
            }
            setResult(RESULT_OK);
            RedBagSearchActivity.this.finish();
        } else if (type == 5) {
            // Type 5 checks positions 0 to 2.
            if (position == 0) {
                sp = getSharedPreferences("saleStay", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", patten);
                edit.commit();
            } else if (position == 1) {
                sp = getSharedPreferences("saleAlready", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", patten);
                edit.commit();
            } else if (position == 2) {
                sp = getSharedPreferences("saleAudi", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", patten);
                edit.commit();
            }
            setResult(RESULT_OK);
            RedBagSearchActivity.this.finish();
        }
        // Runs even after finish(). For type 3 the screen stays open, and the empty box puts the
        // button back to the cancel label.
        editText_search.setText("");
    }

    private void saveData(String data, List<String> list) {
        // Takes an existing equal entry out of the list, so the term ends up stored only once, at
        // the front.
        List<String> list1 = removeDuplicate(list, data);

        // Keeps at most five entries. Example: with five stored terms A to E and a new term F, E
        // at index 4 is dropped and F is inserted at index 0, giving F, A, B, C, D. If F already
        // equals C, C is removed first, the size becomes 4, and F is simply added at the front.
        if (list1 != null && list1.size() < 5) {
            list1.add(0, data);
        } else {
            list1.remove(4);
            list1.add(0, data);
        }
        // list1 is the activity's own list object, so the adapter sees the new order as well.
        SharedPreferences history = getSharedPreferences("history", MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String g : list1) {
            jsonArray.put(g);
        }
        SharedPreferences.Editor edit = history.edit();
        // Same key scheme as getApkEnableArray, clearData and RedBagSearchAdapter.deleteData.
        if (type == 1) {
            edit.putString("history" + regionId, jsonArray.toString());
        } else if (type == 2) {
            edit.putString("sale_history" + salamanId, jsonArray.toString());
        } else if (type == 3) {
            edit.putString("first_history" + salamanId, jsonArray.toString());
        } else if (type == 4) {
            edit.putString("merchant_history" + regionId, jsonArray.toString());
        } else if (type == 5) {
            edit.putString("saleMerchant_history" + salamanId, jsonArray.toString());
        }
        edit.commit();
    }

    /**
     * Appends the stored entries to the given list and returns that same list. A missing key reads
     * as "[]", giving no entries. If the JSON cannot be parsed, the stack trace is printed and the
     * list keeps only what was added before the failure.
     */
    public List<String> getApkEnableArray(List<String> list) {
        //提取本地保存的key
        SharedPreferences history_data = getSharedPreferences("history", MODE_PRIVATE);
            try {
                if (type == 1) {
                    JSONArray jsonArray = new JSONArray(history_data.getString("history" + regionId, "[]"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                } else if (type == 2) {
                    JSONArray jsonArray = new JSONArray(history_data.getString("sale_history" + salamanId, "[]"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                } else if (type == 3) {
                    JSONArray jsonArray = new JSONArray(history_data.getString("first_history" + salamanId, "[]"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                } else if (type == 4) {
                    JSONArray jsonArray = new JSONArray(history_data.getString("merchant_history" + regionId, "[]"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                } else if (type == 5) {
                    JSONArray jsonArray = new JSONArray(history_data.getString("saleMerchant_history" + salamanId, "[]"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        return list;
    }

    /**
     * Writes an empty array instead of removing the key. It also clears the in-memory list the
     * adapter shares, so the grid empties when notified.
     */
    private void clearData() {
        SharedPreferences history_data = getSharedPreferences("history", MODE_PRIVATE);
        SharedPreferences.Editor edit = history_data.edit();
        if (type == 1) {
            edit.putString("history" + regionId, "[]");
            his_context.clear();
        } else if (type == 2) {
            edit.putString("sale_history" + salamanId, "[]");
            sale_his_list.clear();
        } else if (type == 3) {
            edit.putString("first_history" + salamanId, "[]");
            first_list.clear();
        } else if (type == 4) {
            edit.putString("merchant_history" + regionId, "[]");
            merchant_list.clear();
        } else if (type == 5) {
            edit.putString("saleMerchant_history" + salamanId, "[]");
            saleMerchant_list.clear();
        }
        edit.commit();
        adapter.notifyDataSetChanged();
        clear_history_layout.setVisibility(PercentLinearLayout.GONE);
    }

    private void setClearWindow() {
        // Asks for confirmation before clearing. Only the positive button calls clearData.
        final AlertDialog.Builder builder = new AlertDialog.Builder(RedBagSearchActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否清空搜索历史");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearData();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the dialog's buttons only after show(), so the recoloring must come
        // after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Here the parameter position is the tapped row. The field this.position is copied into
        // position1 to choose the preferences file, in the same way search does.
        if (type == 1) {
            String name = his_context.get(position);
            int position1 = this.position;
            if (position1 == 1) {
                sp = getSharedPreferences("all", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", name);
                edit.commit();
            } else if (position1 == 2) {
                sp = getSharedPreferences("bri", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", name);
                edit.commit();
            } else if (position1 == 3) {
                sp = getSharedPreferences("put", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", name);
                edit.commit();
            }
            setResult(3, new Intent(RedBagSearchActivity.this, RedpackageglActivity.class));
            finish();
        } else if (type == 2) {
            String name = sale_his_list.get(position);
            int position1 = this.position;
            if (position1 == 1) {
                sp = getSharedPreferences("SaleAll", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", name);
                edit.commit();
            } else if (position1 == 2) {
                sp = getSharedPreferences("SaleBri", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", name);
                edit.commit();
            } else if (position1 == 3) {
                sp = getSharedPreferences("SalePul", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("MerchantPYName", name);
                edit.commit();
            }
            setResult(RESULT_OK);
            finish();
        } else if (type == 3) {
            // The tapped term replaces the typed text; everything else in the bundle is the same
            // as in search.
            String name = first_list.get(position);
            Intent intent = new Intent(getApplicationContext(), SearchMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("merchantId", merchantId);
            bundle.putString("MerchantPYName", name);
            bundle.putInt("num", number);
            bundle.putString("FirstPutMerchantId", FirstPutMerchantId);
            bundle.putString("imagePath", imagePath);
            // this.name is the intent extra. The local name is the tapped history term.
            bundle.putString("name", this.name);
            bundle.putString("PER", PER);
            bundle.putString("ADDRESS", ADDRESS);
            bundle.putString("distance", distance);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (type == 4) {
            String name = merchant_list.get(position);
            int position1 = this.position;
            if (position1 == 3) {
                sp = getSharedPreferences("stay", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", name);
                edit.commit();
            } else if (position1 == 5) {
                sp = getSharedPreferences("already", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", name);
                edit.commit();
            } else if (position1 == 4) {
                sp = getSharedPreferences("reset", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", name);
                edit.commit();
            } else if (position1 == 2) {
                sp = getSharedPreferences("audi", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", name);
                edit.commit();
            }
            setResult(RESULT_OK);
            finish();
        } else if (type == 5) {
            String name = saleMerchant_list.get(position);
            int position1 = this.position;
            if (position1 == 0) {
                sp = getSharedPreferences("saleStay", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", name);
                edit.commit();
            } else if (position1 == 1) {
                sp = getSharedPreferences("saleAlready", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", name);
                edit.commit();
            } else if (position1 == 2) {
                sp = getSharedPreferences("saleAudi", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("storeName", name);
                edit.commit();
            }
            setResult(RESULT_OK);
            finish();
        }
        // Clears the box, which sets the button back to the cancel label.
        editText_search.setText("");
    }

    /**
     * 去除重复记录
     */
    private List<String> removeDuplicate(List<String> list, String record) {
        // Scans the whole list, so the last matching index wins. Only that one entry is removed;
        // saveData never stores the same term twice.
        Boolean is = false;
        int beIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (record.equals(list.get(i))) {
                is = true;
                beIndex = i;
            }
        }
        if (is) {
            list.remove(beIndex);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the SearchMainActivity opened for type 3. On RESULT_OK its six merchant
        // extras are copied to a new intent and returned to this screen's caller before closing.
        // Result code 2 only refreshes the history grid.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String FirstPutMerchantId = data.getStringExtra("FirstPutMerchantId");
                String imagePath = data.getStringExtra("imagePath");
                String name = data.getStringExtra("name");
                String PER = data.getStringExtra("PER");
                String ADDRESS = data.getStringExtra("ADDRESS");
                String distance = data.getStringExtra("distance");
                Intent intent = new Intent();
                intent.putExtra("FirstPutMerchantId", FirstPutMerchantId);
                intent.putExtra("name", name);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("PER", PER);
                intent.putExtra("ADDRESS", ADDRESS);
                intent.putExtra("distance", distance);
                RedBagSearchActivity.this.setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == 2) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
