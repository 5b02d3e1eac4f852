/*
 * A lazily created singleton: getRetrofit caches a Retrofit for ConstBaseUrl.getBaseApiUrl() and
 * rebuilds it when that address changes, while withBaseUrl builds an uncached one. Both use Gson
 * conversion and RxJava2 call adapters.
 */
package network;

import com.baijiayun.bjxiaomaaixue.config.ConstBaseUrl;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * desc: Retrofit 的唯一持有者，默认地址是当前网校的接口地址
 */
public class RetrofitManager {

    /**
     * volatile so double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile RetrofitManager instance;

    private Retrofit retrofit;

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * 默认地址的 Retrofit，切换网校后地址变化时重建
     */
    public synchronized Retrofit getRetrofit() {
        String baseUrl = ConstBaseUrl.getBaseApiUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = withBaseUrl(baseUrl);
        }
        return retrofit;
    }

    public Retrofit withBaseUrl(String baseUrl) {
        // Retrofit's builder throws IllegalArgumentException unless the base URL is valid and ends
        // in a slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
