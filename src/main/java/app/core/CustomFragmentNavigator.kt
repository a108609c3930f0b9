/*
 * Switches tabs by hiding and showing fragments instead of replacing them. navigate looks up the
 * fragment tagged with the destination id, creating and adding it only the first time. It then
 * hides the current primary fragment and makes the target primary. shownIds mirrors the
 * controller's back stack, so a pop can show the destination below. Every transaction commits
 * synchronously.
 */
package app.core

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * 底部页签导航：页签 Fragment 只创建一次（tag 为目的地 id），切换时隐藏当前、显示目标，
 * 页面因此收到 onHiddenChanged 而不是被重建
 */
@Navigator.Name("custom_fragment")
class CustomFragmentNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, manager, containerId) {
    /** 与 NavController 返回栈对应的目的地 id */
    private val shownIds = ArrayDeque<Int>()

    override fun navigate(
        destination: FragmentNavigator.Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        // A commit after the state is saved would throw, so the navigation is refused and null
        // tells the controller nothing happened.
        if (manager.isStateSaved) return null
        show(destination.id.toString(), destination.className, args)
        shownIds.addLast(destination.id)
        return destination
    }

    /** 出栈后显示下面一层的页签 */
    override fun popBackStack(): Boolean {
        if (shownIds.isEmpty() || manager.isStateSaved) return false
        val popped = shownIds.removeLast()
        val below = shownIds.lastOrNull()
        // If the same tab sits twice in a row, popping the top one leaves it showing, so no
        // transaction is needed.
        if (below != null && below != popped) {
            show(below.toString(), null, null)
        }
        return true
    }

    private fun show(tag: String, className: String?, args: Bundle?) {
        val transaction = manager.beginTransaction()
        var fragment = manager.findFragmentByTag(tag)
        val current = manager.primaryNavigationFragment
        if (current != null && current != fragment) {
            transaction.hide(current)
        }
        if (fragment == null) {
            // On a pop, className is null. A tab whose fragment is not found is then not
            // recreated, and the transaction is left uncommitted.
            fragment = manager.fragmentFactory.instantiate(context.classLoader, className ?: return)
            fragment.arguments = args
            transaction.add(containerId, fragment, tag)
        } else {
            transaction.show(fragment)
        }
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        transaction.commitNow()
    }
}
