(function () {
    if (window.ihjics) return;
    function go(command, query) {
        window.location.href = 'ihjics://' + command + (query ? '?' + query : '');
    }
    window.ihjics = {
        showLoading: function () { go('show_loading'); },
        hideLoading: function () { go('hide_loading'); },
        getLocation: function (cb) { go('get_location', 'cb=' + cb); },
        setCustomButton: function (type, cb) { go('set_custom_button', 't=' + type + '&cb=' + cb); },
        upload: function (path, cb) { go('upload', 'p=' + path + '&cb=' + cb); },
        openPage: function (url) { go('open_page', 'url=' + encodeURIComponent(url)); },
        showImages: function (ids, index) { go('show_images', 'o=' + ids + '&i=' + index); },
        showMenu: function (menus, cb) { go('show_menu', 'd=' + encodeURIComponent(JSON.stringify(menus)) + '&cb=' + cb); },
        payment: function (cb, orderID, totalFee, subject) {
            go('payment', 'c=' + cb + '&orderID=' + orderID + '&total_fee=' + totalFee + '&subject=' + encodeURIComponent(subject));
        }
    };
})();
