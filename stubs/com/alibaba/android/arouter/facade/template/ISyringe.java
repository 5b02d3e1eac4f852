// Stand-in for ARouter's ISyringe: the type of the generated $$ARouter$$Autowired injectors.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}
