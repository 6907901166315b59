/*
 * Lists the stored book sources in a RecyclerView and edits them. onStart looks up the views
 * through the activity, creates the presenter, sets up search and the list, and posts refreshList,
 * which loads either all sources from BookSourceDao or, while search text is present, a filtered
 * set. Each source's enable flag serves as its tick mark: select all and invert set or flip it,
 * and grouping and ungrouping act on the sources that have it. Edits go through the presenter or
 * the DAO and set the activity result to OK. Back presses clear an active search, and detaching
 * posts "reFresh_book".
 */
package org.cm.ms.view;

import android.app.Activitty;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mutisource.R;
import com.google.android.material.snackbar.Snackbar;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.cm.ms.view.adapter.BookSourceAdapter;
import org.cm.ms.view.base.ItemTouchCallback;
import org.fennorel.widget.MessageDialog;

import unnamed.FileUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import unnamed.BookSource2;
import unnamed.Preferences;
import unnamed.ContentViewBuilder;
import unnamed.BookSourceDao;
import unnamed.BookSourcePresenter;

public class BookSourceFragment extends Fragment implements Activitty.BackHandler {
  public BookSourceAdapter adapter;
  public Toolbar toolbar;
  public LinearLayout contentLayout;
  public RecyclerView recyclerView;
  public SearchView searchView;
  public ItemTouchCallback touchCallback;
  public final int requestOpenFile;
  public final int requestImport;
  public Activity activity;
  public BookSourcePresenter presenter;
  public boolean allSelected;
  public boolean searching;
  public SubMenu sourceGroupMenu;
  public MenuItem groupMenuItem;

  public BookSourceFragment(){
    this.activity = null;
    // Starting at true means the first selectAll clears every enable flag.
    this.allSelected = true;
    // These codes are repeated as literal case labels in onActivityResult, so both places must
    // change together.
    requestOpenFile = 102;
    requestImport = 202;
  }
  /**
   * Code 202 carries pasted text in the "result" extra, and showImportTextDialog also calls this
   * directly; code 102 carries a picked file URI, which FileUtils turns into a path for the
   * presenter.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result is ignored.
    if (resultCode != Activity.RESULT_OK) {} else {
      switch (requestCode) {
        case 202:
          if (data != null) {
            presenter.importFromText(data.getStringExtra("result"));
            return;
          }
          return;
        case 102:
          if (data == null || data.getData() == null) {
            return;
          }
          presenter.importFromFile(FileUtils.getPath(activity, data.getData()));
          return;
        default:
          return;
      }
    }
  }

  public void onAttach(Context act) {
    // The activity is also captured in onCreateView and lazily in findView, since later calls
    // dereference it.
    this.activity = getActivity();
    super.onAttach(act);
  }

  public boolean onBackPressed() {
    // Clearing the query fires onQueryTextChange, which resets searching and reloads the full
    // list; returning true consumes the back press, while false leaves it to the activity.
    if (this.searching) {
      try {
        this.searchView.setQuery("", true);
        this.searchView.clearFocus();
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The activity's inflater is used here, not the one passed in.
    this.activity.getMenuInflater().inflate(R.menu.menu_book_source_activity, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.activity = getActivity();
    View view = inflater.inflate(R.layout.activity_book_source, container, false);
    setHasOptionsMenu(true);
    try {
      ((Activitty) getActivity()).setBackHandler(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return view;
  }

  public void onDetach() {
    this.presenter.detach();
    super.onDetach();
    RxBus.get().post("reFresh_book", "update");
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.action_revert_selection) {
      invertSelection();
    } else if (itemId == R.id.action_del_select) {
      showDeleteDialog();
    } else if (itemId == R.id.action_check_book_source) {
      presenter.checkSources(this.adapter.getSelectedSources());
    } else if (itemId == R.id.action_check_book_source_all) {
      presenter.checkSources(BookSourceDao.getAllSources());
    } else if (itemId == R.id.action_check_book_source_disb) {
      // Falls back to getFallbackSources when no disabled sources exist; nothing is checked when
      // both lists are null or empty.
      List<BookSource2> sources = BookSourceDao.getDisabledSources();
      if (sources == null || 1 > sources.size()) {
        sources = BookSourceDao.getFallbackSources();
      }
      if (sources != null && sources.size() > 0) {
        presenter.checkSources(sources);
      }
    } else if (itemId == R.id.sort_manual) {
      setSort(0);
    } else if (itemId == R.id.sort_auto) {
      setSort(1);
    } else if (itemId == R.id.show_enabled) {
      // "enabled" is a keyword that refreshList treats as a filter for enabled sources rather than
      // as a name search.
      searchView.setQuery("enabled", false);
      searchView.clearFocus();
    } else if (itemId == android.R.id.home) {
      activity.finish();
    }else if(itemId == R.id.action_group_create){
      showCreateGroupDialog();
    }else if(itemId == R.id.action_group_quit){
      showQuitGroupDialog();
    }else if(itemId == R.id.action_import_text){
      showImportTextDialog();
    }else if(itemId == R.id.action_import_file){
      startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), requestOpenFile);
    }
    // This chain runs separately from the one above; a group item added by refreshGroupMenu uses
    // its group name as the search text.
    if (item.getGroupId() == R.id.source_group) {
      searchView.setQuery(item.getTitle(), true);
    } else if (itemId == R.id.action_select_all) {
      selectAll();
    }
    return super.onOptionsItemSelected(item);
  }
  public void refreshGroupMenu(){
    if (sourceGroupMenu == null)
      return;
    // Old group entries are removed first, so repeated prepares do not add duplicates; every entry
    // has id 0 and differs only by title.
    sourceGroupMenu.removeGroup(R.id.source_group);
    List<String> groups = BookSourceDao.getGroupList(false);
    for (String groupName : new ArrayList<String>(groups)){
      sourceGroupMenu.add(R.id.source_group, 0, 0, groupName);
    }
  }

  public void onPrepareOptionsMenu(Menu menu) {
    this.groupMenuItem = menu.findItem(R.id.action_group);
    // syncSortChecks later unchecks the first three items of this submenu and checks the one at
    // the stored sort index.
    this.sourceGroupMenu = this.groupMenuItem.getSubMenu();
    refreshGroupMenu();
    syncSortChecks();
    super.onPrepareOptionsMenu(menu);
  }
  public void onStart() {
    bindViews();
    setupSearch();
    setupRecycler();
    // Posting defers loading to a later pass of the main loop, after onStart and super.onStart
    // have returned.
    new Handler().post(new Runnable() {
      public void run() {
        BookSourceFragment.this.refreshList();
      }
    });
    super.onStart();
  }

  public void refreshList() {
    // The groups may have changed: onPrepareOptionsMenu lists them again.
    this.activity.invalidateOptionsMenu();
    if (this.searching) {
      List<BookSource2> list;
      if (this.searchView.getQuery().toString().equals("enabled")) {
        list = BookSourceDao.getEnabledSources();
      } else {
        // Wrapped in % wildcards for a substring match, so "abc" becomes "%abc%".
        list = BookSourceDao.searchSources("%" + this.searchView.getQuery() + "%");
      }
      this.adapter.setDataList(list);
      return;
    }
    this.adapter.setDataList(BookSourceDao.getAllSources());
  }

  public final void bindViews() {
    // Looked up through the activity window, which holds this fragment's layout once onCreateView
    // has returned and the view is attached.
    this.toolbar = (Toolbar) findView(R.id.toolbar);
    this.contentLayout = (LinearLayout) findView(R.id.ll_content);
    this.recyclerView = (RecyclerView) findView(R.id.recycler_view);
    this.searchView = (SearchView) findView(R.id.searchView);
    // The toolbar carries the menu, unless the window has an action bar of its own.
    if (this.activity.getActionBar() == null) {
      this.activity.setActionBar(this.toolbar);
    }
    // Each onStart creates a new presenter bound to this fragment; onDetach detaches whichever one
    // is current.
    this.presenter = new BookSourcePresenter(this);
  }

  public final void setupSearch() {
    if (this.searchView == null) {
    }
    else {
      this.searchView.setQueryHint(getString(R.string.search_book_source));
      // Expanded and then unfocused, so the field shows without holding focus.
      this.searchView.onActionViewExpanded();
      this.searchView.clearFocus();
      this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
          // Any non-empty text enters search mode, and each change reloads the list; submit
          // returns false and adds nothing.
          BookSourceFragment.this.searching = !TextUtils.isEmpty(newText);
          BookSourceFragment.this.refreshList();
          return false;
        }

        public boolean onQueryTextSubmit(String query) {
          return false;
        }
      });
    }
  }

  public final void setupRecycler() {
    // A restart finds the list already set up (divider, drag helper, adapter).
    if (this.recyclerView == null || this.recyclerView.getAdapter() != null) {
    }
    else {
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
      this.recyclerView.addItemDecoration(new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL));
      this.adapter = new BookSourceAdapter(this);
      this.recyclerView.setAdapter(this.adapter);
      this.touchCallback =new ItemTouchCallback();
      this.touchCallback.setOnItemTouchCallbackListener(adapter.getItemTouchListener());
      new ItemTouchHelper(this.touchCallback).attachToRecyclerView(this.recyclerView);
      // applySort returns early without touchCallback, so the stored order is applied only after
      // the drag helper exists.
      applySort(loadSortOrder());
    }
  }
  public void saveSources(final List<BookSource2> sources){
    presenter.saveSources(sources);
    setResultCode(Activity.RESULT_OK);
    // Rebuilding the menu lets refreshGroupMenu pick up groups created or emptied by this save.
    this.activity.invalidateOptionsMenu();
  }
  public final void syncSortChecks() {
    // Item index 0 is manual and 1 is auto, matching the values setSort stores.
    sourceGroupMenu.getItem(0).setChecked(false);
    sourceGroupMenu.getItem(1).setChecked(false);
    sourceGroupMenu.getItem(2).setChecked(false);
    sourceGroupMenu.getItem(loadSortOrder()).setChecked(true);
  }
  public final void setSort(int sortOrder) {
    // Stored under "SourceSort"; loadSortOrder reads it back with 0 (manual) as the default.
    Preferences.Companion.getInstance().putInt("SourceSort", sortOrder);
    syncSortChecks();
    applySort(sortOrder);
    refreshList();
  }
  public void removeSource(final BookSource2 bookSource){
    presenter.deleteSource(bookSource);
    setResultCode(Activity.RESULT_OK);
  }
  public void updateSource(final BookSource2 bookSource){
    presenter.updateSource(bookSource);
    setResultCode(Activity.RESULT_OK);
  }

  public final void showDeleteDialog() {
    new MessageDialog(this.activity, true).setTitle(R.string.delete).setMessage(R.string.del_msg).setPositiveButton(R.string.ok, new Function0<Unit>() {
      public Unit invoke() {
        // Deletes whatever the adapter reports as selected when OK is pressed; the dialog's Kotlin
        // callback expects a Unit result.
        BookSourceFragment.this.presenter.deleteSources(BookSourceFragment.this.adapter.getSelectedSources());
        return null;
      }
    }).setNegativeButton(R.string.cancel, null).show();
  }
  public final View findView(int viewId) {
    // The activity may still be null when this is called before onAttach has run.
    if (this.activity == null) {
      this.activity = getActivity();
    }
    return this.activity.findViewById(viewId);
  }

  public void showCreateGroupDialog(){
    MessageDialog dialog = new MessageDialog(getActivity(), true);
    dialog.initDialog();
    dialog.setTitle("分組");
    dialog.setMessage("對已勾選的網站分組，請填入組名：");
    final EditText editText = new EditText(getActivity());
    dialog.setContentView(new ContentViewBuilder.Builder(getActivity())
            .setPadding(100, 0, 100, 50)
            .setFullWidth(true)
            .addView(editText)
            .build());
    dialog.setPositiveButton("保存",() -> {
      String value = editText.getText().toString();
      // An empty name does nothing. Otherwise the name is added to each enabled source in the
      // displayed list, and the list is saved only when at least one source changed.
      if (TextUtils.isEmpty(value)) {
        return null;
      }
      int count = 0;
      for (BookSource2 source : adapter.getDataList()) {
        if(source.getEnable()){
          count++;
          source.addGroup(value);
        }
      }
      if(count > 0){
        adapter.notifyDataSetChanged();
        saveSources(adapter.getDataList());
        this.activity.setResult(Activity.RESULT_OK);
      }
      return null;
    });
    dialog.setNegativeButton("退出",null);
    dialog.show();
  }
  /** Pasted source JSON, handed on as the import result (requestImport) would be. */
  public void showImportTextDialog(){
    MessageDialog dialog = new MessageDialog(getActivity(), true);
    final EditText editText = new EditText(getActivity());
    dialog.setTitle("從文本導入").setContentView(editText);
    dialog.setPositiveButton("導入", () -> {
      onActivityResult(requestImport, Activity.RESULT_OK, new Intent().putExtra("result", editText.getText().toString()));
      return null;
    }).setNegativeButton("退出", null).show();
  }
  public void showQuitGroupDialog(){
    // The union of the groups of all enabled sources, where the set ensures each group gets one
    // tag.
    HashSet<String> groups = new HashSet<String>();
    for (BookSource2 source : adapter.getDataList()) {
      if(source.getEnable()){
        groups.addAll(source.getGroups());
      }
    }
    if(1 > groups.size()){
      showToast("當前勾選的網站並未分組");
      return;
    }
    MessageDialog dialog = new MessageDialog(getActivity(), true);
    dialog.initDialog();
    dialog.setTitle("退組");
    dialog.setMessage("已勾選的網站目前加入了以下分組，請選擇要移除的分組名稱：");
    ContentViewBuilder.Builder tagBuilder = new ContentViewBuilder.Builder(getActivity())
            .setPadding(100, 0, 100, 50)
            .setFullWidth(true)
            .useTagLayout();
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The group name is read from the clicked tag view and removed from every enabled source
        // in the displayed list.
        String groupName = (String)v.getTag();
        //查找選擇的源，並移除分組
        int count = 0;
        for (BookSource2 source : adapter.getDataList()) {
          if(source.getEnable()){
            count++;
            source.removeGroup(groupName);
          }
        }
        if (count > 0){
          adapter.notifyDataSetChanged();
          saveSources(adapter.getDataList());
          activity.setResult(Activity.RESULT_OK);
        }
        ViewGroup parent = (ViewGroup)v.getParent();
        // The tag removes itself, so the dialog stays open with only the remaining groups.
        parent.removeView(v);
      }
    };
    for (String text : groups) {
      tagBuilder.addTag(text, text, listener);
    }
    dialog.setContentView(tagBuilder.build());
    dialog.setNegativeButton("退出",null);
    dialog.show();
  }
  public void showToast(String text) {
    Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
  }
  public int loadSortOrder() {
    return Preferences.Companion.getInstance().getInt("SourceSort", 0);
  }
  public final void invertSelection() {
    for (BookSource2 source : this.adapter.getDataList()) {
      // Flips every displayed source, then saves the whole list through the presenter.
      source.setEnable(!source.getEnable());
    }
    this.adapter.notifyDataSetChanged();
    saveSources(this.adapter.getDataList());
    this.activity.setResult(Activity.RESULT_OK);
  }
  private void writeSources(){
    // Writes the whole displayed list in one transaction; selectAll runs this off the main thread.
    BookSourceDao.getDao().insertOrReplaceInTx(this.adapter.getDataList());
  }
  public final void selectAll() {
    for (BookSource2 source : this.adapter.getDataList()) {
      // Every source gets the opposite of allSelected: from true, all flags are cleared and
      // allSelected becomes false, so the next tap sets them all.
      source.setEnable(!this.allSelected);
    }
    this.adapter.notifyDataSetChanged();
    this.allSelected = !this.allSelected;
    AsyncTask.execute(() -> {writeSources();});
    this.activity.setResult(Activity.RESULT_OK);
  }
  public void setResultCode(int resCode){
    this.activity.setResult(resCode);
  }
  public void setSearchHint(int itemCount) {
    this.searchView.setQueryHint(getString(R.string.search_book_source_num, new Object[]{Integer.valueOf(itemCount)}));
  }
  public final void applySort(int sortOrder) {
    // Returns early until setupRecycler has created touchCallback.
    if(touchCallback== null)
      return;
    this.adapter.setSortType(sortOrder);
    // Drag-to-reorder is only available in manual sort order
    if (sortOrder == 0) {
      touchCallback.setDragEnabled(true);
    } else {
      touchCallback.setDragEnabled(false);
    }
  }

  public Snackbar makeSnackbar(String text, int duration) {
    return Snackbar.make(this.contentLayout, text, duration);
  }

  public void refreshAllSelected(){
    // True only if every listed source is enabled; an empty list also gives true.
    boolean selected = true;
    for (BookSource2 source : this.adapter.getDataList()) {
      if(!source.getEnable()){
        selected = false;
        break;
      }
    }
    this.allSelected = selected;
  }
}
