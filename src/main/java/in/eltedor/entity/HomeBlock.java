package in.eltedor.entity;

/**
 * A home page block as the server sends it (ServiceDataHome). No code reads its members yet; the
 * adapter works on HomeBlockC.
 */
public class HomeBlock {
}
