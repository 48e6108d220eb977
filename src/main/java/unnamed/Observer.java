package unnamed;

public interface Observer {


    void onSubscribe(UpdateDisposable d);


    void onComplete();

    void onError(Throwable e);
}
