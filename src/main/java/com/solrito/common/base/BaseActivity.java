package com.solrito.common.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the data-bound screens. onCreate runs, in order: initParam, the binding of the layout from
 * initContentView, a view model of the second type argument made through its (Application)
 * constructor, binding.setVariable(initVariableId(), viewModel), viewModel.onCreate, initData and
 * initViewObservable.
 */
public abstract class BaseActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends AppCompatActivity {

    /**
     * Set when the object is built, so it can be used before super.onCreate.
     */
    protected String TAG = getClass().getSimpleName();

    protected V binding;
    protected VM viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam();
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState));
        viewModel = createViewModel();
        binding.setVariable(initVariableId(), viewModel);
        viewModel.onCreate();
        initData();
        initViewObservable();
    }

    /**
     * Builds the view model of the second type argument, found on the nearest parameterised
     * BaseActivity in the class chain; a plain BaseViewModel when the argument is not a class.
     */
    @SuppressWarnings("unchecked")
    private VM createViewModel() {
        Class<?> modelClass = BaseViewModel.class;
        Class<?> clazz = getClass();
        while (clazz != null && clazz != BaseActivity.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == BaseActivity.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[1];
                if (arg instanceof Class) {
                    modelClass = (Class<?>) arg;
                } else if (arg instanceof ParameterizedType) {
                    modelClass = (Class<?>) ((ParameterizedType) arg).getRawType();
                }
                break;
            }
            clazz = clazz.getSuperclass();
        }
        try {
            return (VM) modelClass.getConstructor(android.app.Application.class).newInstance(getApplication());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + modelClass.getName(), e);
        }
    }

    /**
     * 页面参数初始化，在布局绑定之前调用
     */
    public void initParam() {
    }

    /**
     * @return 布局id
     */
    public abstract int initContentView(Bundle savedInstanceState);

    /**
     * @return 绑定viewModel的变量id (BR)
     */
    public abstract int initVariableId();

    /**
     * 页面数据初始化
     */
    public void initData() {
    }

    /**
     * 页面事件监听
     */
    public void initViewObservable() {
    }

    /**
     * 跳转页面
     */
    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }
}
