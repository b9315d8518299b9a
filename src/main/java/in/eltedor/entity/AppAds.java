package in.eltedor.entity;

/**
 * One entry of the home ads reply (ServiceDataHomeAds). No code reads its members yet.
 */
public class AppAds {
}
