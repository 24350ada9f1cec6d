// Stand-in for the Shuzilm device-id SDK (cn.shuzilm.core): receives an id.
package cn.shuzilm.core;

public interface DUListener {
    void handle(String id);

    abstract class Stub implements DUListener {
    }
}
