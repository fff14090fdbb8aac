/*
 * Shows a list of the device's launchable apps, with the apps already recorded in CacheServer
 * marked as selected and placed first. When the views are set up, the list gets its adapter, and
 * loadApps asks the PackageManager for every launcher activity, skipping CacheServer.packageName.
 * It builds one AppListItem per activity and hands the merged list to the adapter. The back button
 * in the layout's title pops this page. Clicks on the fragment go through the SingleClick aspect,
 * using a join point prepared once when the class loads.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.adapter.AppRecyclerAdapter;
import com.galdaria.xinhuo.cache.CacheServer;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.databinding.FragmentApplistBinding;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xaop.aspectj.SingleClickAspectJ;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 指定应用界面
 */
@Page(anim = CoreAnim.none)
public class AppListFragment extends BaseFragment<FragmentApplistBinding> implements View.OnClickListener {

    /**
     * Built once by initStaticParts when the class loads, then reused by every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * Filled by reflection on the first click and read from here on later clicks.
     */
    private static Annotation singleClickAnnotation;

    /**
     * 应用列表的Adapter
     */
    AppRecyclerAdapter appAdapter;

    static {
        // Runs before any instance exists, so onClickStaticPart is already set when onClick can
        // first be called.
        initStaticParts();
    }

    /**
     * 为 onClick 的 @SingleClick 切面准备连接点
     */
    private static void initStaticParts() {
        Factory factory = new Factory("AppListFragment.java", AppListFragment.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.galdaria.xinhuo.fragment.proxy.AppListFragment", "android.view.View", "v",
                        "", "void"), 196);
    }

    @Override
    protected TitleBar initTitle() {
        // The title text goes to the layout's own title view, and no TitleBar object is returned.
        binding.layoutTitle.tvTitle.setText("指定应用");
        return null;
    }

    @NonNull
    @Override
    protected FragmentApplistBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        return FragmentApplistBinding.inflate(inflater, container, attachToParent);
    }

    /**
     * 初始化系统组件
     */
    @Override
    protected void initViews()
    {
        WidgetUtils.initRecyclerView(binding.recyclerView);
        binding.layoutTitle.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToBack();
            }
        });
    }

    @Override
    protected void initListeners()
    {
        // The adapter is assigned before loadApps runs, because loadApps hands its finished list
        // to appAdapter.
        binding.recyclerView.setAdapter(appAdapter = new AppRecyclerAdapter(this));
        loadApps();
    }

    /**
     * 加载应用到列表
     */
    private void loadApps()
    {
        PackageManager packageManager = getContext().getPackageManager();
        List<AppListItem> listItems = new ArrayList<>(), listItems1 = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every activity that answers MAIN with the LAUNCHER category is returned, so an app with
        // several launcher activities gives several entries.
        List<ResolveInfo> resolveInfos = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.equals(CacheServer.packageName))
                continue;
            String label = resolveInfo.loadLabel(packageManager).toString();
            String packageName = resolveInfo.activityInfo.packageName;
            Drawable icon = resolveInfo.loadIcon(packageManager);
            // 名称和包名都已记录的应用标为选中，排在前面
            if ((CacheServer.selectedAppNames.contains(label))&&(CacheServer.selectedPackages.contains(packageName)))
            {
                // An entry counts as selected only when its label is in selectedAppNames and its
                // package is in selectedPackages.
                AppListItem appListItem_ = new AppListItem(label, packageName, icon);
                appListItem_.setSelected(true);
                listItems.add(appListItem_);
            } else
            // 其余应用排在后面
                {
                    AppListItem appListItem = new AppListItem(label, packageName, icon);
                    listItems1.add(appListItem);
                }
        }
        // Selected apps go first, then unselected ones. An app whose label alone or package alone
        // is recorded is listed as unselected, so that it can be chosen again.
        listItems.addAll(listItems1);
        // Within each group, entries keep the order in which the PackageManager returned them.
        appAdapter.refresh(listItems);
    }

    /**
     * 经 SingleClickAspectJ 包装后再执行 handleClick
     */
    @SingleClick
    @Override
    public void onClick(View v)
    {
        try {
            // The fragment, the clicked view and the join point are packed into the state array
            // that the closure carries to the aspect.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspectJ aspect = SingleClickAspectJ.aspectOf();
            Object[] state = {this, v, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new AppListFragmentClickClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = singleClickAnnotation;
            if (annotation == null) {
                // Only the first click pays for this reflection lookup.
                annotation = AppListFragment.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                singleClickAnnotation = annotation;
            }
            // The aspect gets the closure and the annotation and decides whether the click goes
            // on.
            aspect.aroundJoinPoint(proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, is rethrown unchanged, because onClick cannot declare
            // checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    static final void handleClick(AppListFragment fragment, View view, JoinPoint joinPoint) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request and result pair is consumed here and never reaches the superclass.
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 不声明地重新抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the original Throwable is thrown
        // as it is. The RuntimeException return type only lets callers write throw before the
        // call; the method never returns.
        throw (T) thrown;
    }
}
