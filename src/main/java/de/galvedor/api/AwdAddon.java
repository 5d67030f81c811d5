package de.galvedor.api;

/** Grundlage eines Addons - bekommt seinen Kontext und wird damit aktiviert. */
public abstract class AwdAddon {

    private AddonContext ctx;

    /** Der Kontext, mit dem das Addon aktiviert wurde. */
    protected final AddonContext ctx() {
        return ctx;
    }

    /** Setzt den Kontext und ruft onEnable. */
    public final void enable(AddonContext context) {
        this.ctx = context;
        onEnable();
    }

    public abstract void onEnable();
}
