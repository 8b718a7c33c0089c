/*
 * Screen that lists knowledge categories. onLoader finds the ListView, installs the row click
 * handler and starts LoadKnowledgeTask. The task's onPostExecute fills the shared items list with
 * ten fixed categories when it is empty and attaches a KnowledgeAdapter over that same list.
 * Tapping a row opens KnowledgeListActivity with that row's id and title. The adapter resolves
 * each row's picture by matching the item's image name against the field names of the generated
 * drawable class through reflection.
 */
package cn.taldabex.music;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.Knowledge.KnowledgeItem;
import cn.taldabex.music.Knowledge.KnowledgeListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Built on BasicActivity: the layout, title bar and account use are supplied through the overrides
 * below, and the view setup lives in onLoader.
 */
public class MoreKnowledgeActivity extends BasicActivity{


    private ListView listView;
    private KnowledgeAdapter adapter;
    /**
     * Shared by the click handler and the adapter. Row positions index straight into it, which
     * holds only because the adapter is given this same list.
     */
    private ArrayList<KnowledgeItem> items;

    /**
     * Every field declared on the generated R.drawable class, read once when this class is loaded.
     * Each field is a static int resource id named after its drawable, and getView searches this
     * array by name.
     */
    public static final Field[] drawableFields = R.drawable.class.getDeclaredFields();

    public void loadKnowledgeList(){
        // Runs the task on the AsyncTask executor; onPostExecute then runs on the main thread,
        // where it can touch the list view.
        new LoadKnowledgeTask().execute(new String[]{""});
    }

    @Override
    public TopWidget getTopWidget() {
        final TopWidget topWidget = new TopWidget(this);
        topWidget.setTitle("知识大全");
        topWidget.showBackButton();
        return topWidget;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.knowledge_list_layout;
    }


    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onRefresh() {
    	
    }

    @Override
    public void onLoadMore() {
    	
    }

    @Override
    public void onLoader() {


        listView = (ListView)findViewById(R.id.knowledge_item_list);
        // Stores this activity in the inherited thisActivity field, which the click handler and
        // onPostExecute use as their Context.
        thisActivity = this;

        new ApiClient(this);
        // The list must exist before loadKnowledgeList, because onPostExecute calls isEmpty on it.
        this.items = new ArrayList<>();

        loadKnowledgeList();

        // Both extras become strings by prefixing an empty string, so id "15" stays "15" and a
        // null title would be passed as "null".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("aid", ""+items.get(position).getId());
                intent.putExtra("title",""+items.get(position).getTitle());
                intent.setClass(thisActivity, KnowledgeListActivity.class);  //跳转到某个页面
                thisActivity.startActivity(intent);
            }
        });

    }


    private class LoadKnowledgeTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {
            return null;
        }

        /**
         * The result is ignored. Only when the list is still empty, ten categories are added in a
         * fixed order with ids 15 to 19, 27 to 30 and 32. The adapter is created and attached only
         * in that branch, so a later run on a filled list leaves the current adapter as it is.
         */
        protected void onPostExecute(String result) {

            // 列表为空时填充固定的分类
            if(items.isEmpty()){
                KnowledgeItem item1 = new KnowledgeItem();
                item1.setTitle("胎儿发育");
                item1.setId("15");
                item1.setContent("孕期症状 多胎妊娠 胎儿偏小 先兆流产");
                item1.setImageName("home_taierfayu");

                KnowledgeItem item2 = new KnowledgeItem();
                item2.setTitle("早孕反应");
                item2.setId("16");
                item2.setContent("骨盆疼痛 腰背酸痛 孕期失眠 孕期水肿");
                item2.setImageName("home_zaoyunfanying");

                KnowledgeItem item3 = new KnowledgeItem();
                item3.setTitle("孕期检查");
                item3.setId("17");
                item3.setContent("B超彩超 早孕试纸检测 唐氏筛选");
                item3.setImageName("home_yunqijiancha");

                KnowledgeItem item4 = new KnowledgeItem();
                item4.setTitle("流产早产");
                item4.setId("18");
                item4.setContent("产红出血 产后抑郁 产后痛 恶露");
                item4.setImageName("home_liucha");

                KnowledgeItem item5 = new KnowledgeItem();
                item5.setTitle("养育百科");
                item5.setId("19");
                item5.setContent("宝宝辅食 微量元素 维生素 矿物质");
                item5.setImageName("home_yangyubaike");

                KnowledgeItem item1_hf = new KnowledgeItem();
                item1_hf.setTitle("胎教");
                item1_hf.setId("27");
                item1_hf.setContent("胎教音乐 胎教运动 宝宝互动");
                item1_hf.setImageName("taijiao");

                KnowledgeItem item2_hf = new KnowledgeItem();
                item2_hf.setTitle("孕期疾病");
                item2_hf.setId("28");
                item2_hf.setContent("骨盆疼痛 腰酸背痛 孕期失眠 孕期水肿");
                item2_hf.setImageName("home_yunqijibing");

                KnowledgeItem item3_hf = new KnowledgeItem();
                item3_hf.setTitle("孕期保健");
                item3_hf.setId("29");
                item3_hf.setContent("宝宝辅食 微量元素 维生素 矿物质");
                item3_hf.setImageName("home_baojian");


                KnowledgeItem item4_hf = new KnowledgeItem();
                item4_hf.setTitle("饮食营养");
                item4_hf.setId("30");
                item4_hf.setContent("孕妇奶粉 叶酸 孕妇DHA 孕期补钙");
                item4_hf.setImageName("home_yinshi");

                KnowledgeItem item5_hf = new KnowledgeItem();
                item5_hf.setTitle("母婴用品");
                item5_hf.setId("32");
                item5_hf.setContent("纸尿裤 奶粉 孕妇装");
                item5_hf.setImageName("home_muying");



                items.add(item1);
                items.add(item2);
                items.add(item3);
                items.add(item4);
                items.add(item5);

                items.add(item1_hf);
                items.add(item2_hf);
                items.add(item3_hf);
                items.add(item4_hf);
                items.add(item5_hf);

                adapter = new KnowledgeAdapter(thisActivity, items);
                // A zero divider height removes the lines between rows.
                listView.setDividerHeight(0);
                listView.setAdapter(adapter);
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Row adapter over a list of KnowledgeItem; positions map directly to list indexes.
     */
    public class KnowledgeAdapter extends BaseAdapter {

        private Context context;
        private List<KnowledgeItem> knowledgeItems;

        public KnowledgeAdapter(Context context, List<KnowledgeItem> knowledgeItems) {
            super();
            this.context = context;
            this.knowledgeItems = knowledgeItems;
        }

        @Override
        public int getCount() {
            return knowledgeItems.size();
        }

        @Override
        public Object getItem(int i) {
            return knowledgeItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder2 holder ;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Rows are recycled: a new row is inflated and its three views are cached in a
            // ViewHolder2 tag only when convertView is null, while reused rows read the holder
            // back from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.knowledge_list_item, null);

                holder = new ViewHolder2();
                holder.titleView = (TextView) convertView.findViewById(R.id.knowledge_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.knowledge_content);
                holder.imageView = (ImageView) convertView.findViewById(R.id.knowledge_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            final KnowledgeItem knowledgeItem = knowledgeItems.get(position);

            holder.titleView.setText(knowledgeItem.getTitle());
            holder.contentView.setText(knowledgeItem.getContent());
            // 按名称查找对应的图片资源
            for(Field field : drawableFields){
                if(knowledgeItem.getImageName().equals(field.getName())) {
                    try {
                        holder.imageView.setImageResource(field.getInt(field));
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            return convertView;
        }

        class ViewHolder2 {
            TextView titleView;
            TextView contentView;
            ImageView imageView;

        }
    }


}
